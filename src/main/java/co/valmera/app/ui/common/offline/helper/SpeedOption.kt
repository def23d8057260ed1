package co.valmera.app.ui.common.offline.helper

/** One entry of the player's speed menu: the playback speed and the label shown for it. */
data class SpeedOption(val speed: Float?, val label: String?)

package co.valmera.app.ui.common.utils.listeners

interface DialogTextListener {
    fun onNegativeClick(oText: String)

    fun onPositiveClick(oText: String)
}

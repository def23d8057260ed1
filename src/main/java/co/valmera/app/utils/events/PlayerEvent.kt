package co.valmera.app.utils.events

import co.valmera.app.utils.AppConstants

/** Tells the home player what to do; sent on the app bus. */
class PlayerEvent(val action: AppConstants.PlayerAction, val data: Any?)

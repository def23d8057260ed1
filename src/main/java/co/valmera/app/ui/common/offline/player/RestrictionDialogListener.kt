/*
 * Connects the restriction dialog to the player: the positive button dismisses the dialog and
 * exits the player, and the negative button does nothing.
 */
package co.valmera.app.ui.common.offline.player

import co.valmera.app.ui.common.utils.callbacks.RestrictionDialogActions
import co.valmera.app.ui.common.utils.dialog.RestrictionDialog

class RestrictionDialogListener(private val dialog: RestrictionDialog, private val activity: ExoPlayerActivity) : RestrictionDialogActions {

    override fun onPositiveClick() {
        dialog.dismiss()
        activity.exitPlayer()
    }

    override fun onNegativeClick() {
    }

}

package co.valmera.app.ui.common.utils.callbacks

/** What RestrictionDialog's buttons report. */
interface RestrictionDialogActions {
    fun onPositiveClick()
    fun onNegativeClick()
}

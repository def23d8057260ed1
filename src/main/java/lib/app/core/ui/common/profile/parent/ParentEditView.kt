package lib.app.core.ui.common.profile.parent

/** The add/edit parent screen. */
interface ParentEditView {

    /** The organisation's country code, put before the mobile number sent to the server. */
    fun getCountryCode(): String

    fun finishWithResult()

    /** A failed save; BaseActivity shows the server's message. */
    fun showError(message: String?)
}

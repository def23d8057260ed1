/*
 * Base of the app's screens, giving them toasts, a progress dialog, keyboard hiding, Dagger access
 * and two blocking warning dialogs. Each dialog lives in a field: its show method does nothing
 * while it is up, and its dismiss method clears the field so the next show builds a fresh one.
 * showError and showErrorMessage both end in showToast, so errors look the same as plain messages.
 */
package co.valmera.app.ui.base

import android.app.Dialog
import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.di.component.ActivityComponent

abstract class BaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null
    private var deviceRestrictedDialog: AlertDialog? = null
    private var screenCastDialog: AlertDialog? = null

    /**
     * Requires the Application to be ValmeraApplication; the getters below read the component
     * again on every access.
     */
    private val appComponent get() = (application as ValmeraApplication).appComponent

    val viewModelFactory: ViewModelProvider.Factory get() = appComponent.viewModelFactory()

    val activityContext: Context get() = this

    /**
     * Each call returns a new ActivityComponent from Dagger.
     */
    fun getActivityComponent(): ActivityComponent = appComponent.activityComponent()

    fun showToast(message: String?) {
        // A null or empty message shows nothing, so a missing server message is skipped silently.
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    fun showError(message: String?) {
        showToast(message)
    }

    fun showError(resId: Int) {
        showToast(resId)
    }

    fun showErrorMessage(message: String) {
        showError(message)
    }

    fun showLoading() {
        if (loadingDialog?.isShowing != true) {
            loadingDialog = Dialog(this).apply {
                setContentView(ProgressBar(context))
                // The back button cannot close it; only hideLoading does.
                setCancelable(false)
                show()
            }
        }
    }

    fun hideLoading() {
        // Calling this with no dialog showing does nothing.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun hideKeyboard() {
        // With nothing focused there is no window token, so the keyboard is left alone.
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The organisation bars devices with USB debugging on; true while this one has it on. */
    fun isDeviceRestricted(): Boolean =
        appComponent.dataManager().isUsbDebuggingRestricted() &&
            Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) == 1

    fun showDeviceRestrictedDialog() {
        if (deviceRestrictedDialog?.isShowing != true) {
            deviceRestrictedDialog = blockingDialog(R.string.device_restricted_title, R.string.device_restricted_message)
        }
    }

    fun dismissDeviceRestrictedDialog() {
        deviceRestrictedDialog?.dismiss()
        deviceRestrictedDialog = null
    }

    fun showScreenCastDialog() {
        if (screenCastDialog?.isShowing != true) {
            screenCastDialog = blockingDialog(R.string.screen_cast_title, R.string.screen_cast_message)
        }
    }

    fun dismissScreenCastDialog() {
        screenCastDialog?.dismiss()
        screenCastDialog = null
    }

    /** Called with the package names the organisation blocks; screens that check them override it. */
    open fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
    }

    /**
     * show() returns the dialog already on screen. It is not cancelable, so only the matching
     * dismiss method closes it.
     */
    private fun blockingDialog(title: Int, message: Int): AlertDialog =
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).show()
}

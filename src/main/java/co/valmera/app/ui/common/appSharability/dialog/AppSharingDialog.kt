/*
 * Builds the sharing dialog from the server's title, message and share text, and returns it
 * without showing it, so the caller must call show(). The Not now button only closes it.
 */
package co.valmera.app.ui.common.appSharability.dialog

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.analytics.events.custom.CustomEventTracker
import co.valmera.app.ui.common.appSharability.AppSharingListener
import co.valmera.app.ui.common.appSharability.data.AppSharingData

/** Shows the sharing prompt; Share opens the system share sheet with the server's text. */
object AppSharingDialog {

    fun create(context: Context, data: AppSharingData, listener: AppSharingListener): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(data.title)
            .setMessage(data.message)
            .setPositiveButton(R.string.share) { _, _ ->
                CustomEventTracker.trackEvent("app_shared", mapOf("source" to data.analyticsEventData?.eventSource), context)
                // The event is tracked before the chooser opens, so it is logged even if the share
                // is then cancelled. Its source is null when there is no analyticsEventData.
                context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.shareText), null))
            }
            .setNegativeButton(R.string.not_now, null)
            .create()
}

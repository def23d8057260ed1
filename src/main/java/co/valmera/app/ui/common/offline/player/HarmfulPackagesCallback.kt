/*
 * Reacts to the blocked-package check for the player. When its scope is still active and at least
 * one package was found, it logs a recording analytics event with the names, pauses playback and
 * shows a non-cancelable alert listing them.
 */
package co.valmera.app.ui.common.offline.player

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle

import co.valmera.app.R
import co.valmera.app.utils.BlockedPackageChecker

import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class HarmfulPackagesCallback(private val scope: CoroutineScope, private val activity: ExoPlayerActivity) : BlockedPackageChecker.Callback {

    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            FirebaseAnalytics.getInstance(activity).logEvent("recording", Bundle().apply {
                putString("app_name", harmfulPackageNames.joinToString())
            })
            activity.pausePlayer()

            AlertDialog.Builder(activity).setTitle(R.string.warning).setMessage(activity.getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString("\n")).setCancelable(false).setPositiveButton(R.string.okay) { di: DialogInterface?, i: Int ->
                di?.dismiss()
                // finish leads to onDestroy, which runs exitPlayer while its scope is still
                // active.
                activity.finish()
            }.show()

        }
    }
}

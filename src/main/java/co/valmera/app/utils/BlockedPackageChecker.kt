package co.valmera.app.utils

import android.content.Context
import android.content.pm.PackageManager

/** Finds which of the apps the organisation blocks are installed on this device. */
class BlockedPackageChecker(private val context: Context) {

    interface Callback {
        fun onHarmfulPackagesFound(harmfulPackageNames: List<String>)
    }

    /** Reports the installed ones among packages (an empty list when none is installed). */
    fun findHarmfulPackages(packages: List<String>, callback: Callback) {
        val installed = packages.filter { name ->
            try {
                context.packageManager.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        callback.onHarmfulPackagesFound(installed)
    }
}

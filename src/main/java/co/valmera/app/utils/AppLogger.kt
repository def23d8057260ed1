/*
 * Sends each message to logcat and, prefixed with its tag, to the Crashlytics log.
 */
package co.valmera.app.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AppLogger {

    fun log(tag: String, message: String) {
        Log.d(tag, message)
        FirebaseCrashlytics.getInstance().log("$tag: $message")
    }
}

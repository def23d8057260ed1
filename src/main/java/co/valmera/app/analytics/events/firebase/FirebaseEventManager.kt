/*
 * Logs a named event and its parameters through the given context's Firebase Analytics instance.
 */
package co.valmera.app.analytics.events.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseEventManager {

    fun logEvent(context: Context, event: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }
}

/*
 * Turns every property into a string bundle entry: a null stays null, and any other value becomes
 * its toString. It then logs the bundle with the event name through FirebaseEventManager.
 */
package co.valmera.app.analytics.events.custom

import android.content.Context
import android.os.Bundle
import co.valmera.app.analytics.events.firebase.FirebaseEventManager

object CustomEventTracker {

    fun trackEvent(eventName: String, properties: Map<String, Any?>, context: Context) {
        val params = Bundle()
        properties.forEach { (key, value) -> params.putString(key, value?.toString()) }
        FirebaseEventManager.logEvent(context, eventName, params)
    }
}

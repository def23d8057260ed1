/*
 * Forwards each EventLogger.logEvent call to CustomEventTracker with the same name, properties and
 * context.
 */
package lib.app.core.data.analytics

import android.content.Context
import co.valmera.app.analytics.events.custom.CustomEventTracker

object Analytics {

    object EventLogger {
        fun logEvent(eventName: String, properties: HashMap<String, Any?>, context: Context) {
            CustomEventTracker.trackEvent(eventName, properties, context)
        }
    }
}

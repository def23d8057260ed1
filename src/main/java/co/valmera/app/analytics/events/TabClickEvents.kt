/*
 * Sends the two tab actions to analytics under fixed event names, passing the caller's properties
 * on unchanged.
 */
package co.valmera.app.analytics.events

import android.content.Context
import co.valmera.app.analytics.events.custom.CustomEventTracker

object TabClickEvents {

    fun trackRefreshClicked(context: Context, properties: Map<String, Any?>) {
        CustomEventTracker.trackEvent("refresh_clicked", properties, context)
    }

    fun trackTabSelected(context: Context, properties: Map<String, Any?>) {
        CustomEventTracker.trackEvent("tab_selected", properties, context)
    }
}

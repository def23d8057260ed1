/*
 * Funnel steps, each paired with its own string event id.
 */
package co.valmera.app.analytics.funnel

enum class FunnelEvent(val eventId: String) {
    STORE_OVERVIEW("store_overview")
}

/*
 * Pairs an event source with one untyped extra value for analytics events.
 */
package co.valmera.app.ui.common.appSharability.data

class AnalyticsEventData(val eventSource: String?, val extra: Any?)

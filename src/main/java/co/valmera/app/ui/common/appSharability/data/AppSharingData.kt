package co.valmera.app.ui.common.appSharability.data

/** The server's prompt to share the app. */
class AppSharingData(
    val eventSource: String? = null,
    val title: String? = null,
    val message: String? = null,
    val shareText: String? = null
) {
    var analyticsEventData: AnalyticsEventData? = null
}

package co.valmera.app.ui.common.home

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** The home page's host. */
interface HomeFragmentListener {

    /** The home page has loaded its content. */
    fun onHomeRefresh()

    /** A row was tapped: its card deeplink, and the checkout deeplink when it sells a course. */
    fun onDeeplinkReceived(cardDeeplink: DeeplinkModel?, paymentDeeplink: DeeplinkModel?)

    /** The home page is shown again, so what the home shows around it is reloaded. */
    fun refreshHome()

    /** The home page could not load; the tabs are fetched again. */
    fun onRetryRequested()

    /** One PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED per permission asked. */
    fun requestPermissions(vararg permissions: String): Array<Int>
}

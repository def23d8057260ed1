package co.valmera.app.data.model.common

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** A page's rows as the server lists them; a row may open a deeplink or start a checkout. */
class ListItemsResponse(val items: List<ListItem> = emptyList()) {
    class ListItem(
        val id: String? = null,
        val title: String? = null,
        val deeplink: DeeplinkModel? = null,
        val paymentDeeplink: DeeplinkModel? = null
    )
}

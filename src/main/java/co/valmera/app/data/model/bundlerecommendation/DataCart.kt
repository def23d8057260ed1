/*
 * A payment order's gateway details, every field nullable: the gateway code, key, order ids, notes
 * and config, the completion and error URLs, prefill data, a timeout and a deeplink.
 */
package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

class DataCart(
    val completeUrl: String? = null,
    val errorUrl: String? = null,
    val gatewayCode: String? = null,
    val deepLink: DeeplinkModel? = null,
    val orderId: String? = null,
    val gatewayOrderId: String? = null,
    val gatewayKey: String? = null,
    val gatewayNotes: String? = null,
    val prefillData: String? = null,
    val gatewayConfig: String? = null,
    val gatewayTimeout: Long? = null
)

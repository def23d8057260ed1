/*
 * A dynamic card's title, colour and image, an optional emblem with text and colour, and up to two
 * call-to-action buttons. Each button has its own text, colours and deeplink.
 */
package co.valmera.app.data.model.dynamiccards

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

class CardResponseModel(
    val title: String? = null,
    val titleColor: String? = null,
    val imageUrl: String? = null,
    val emblem1: Emblem? = null,
    val cta: CTA? = null,
    val cta2: CTA? = null
) {
    class Emblem(val text: String? = null, val color: String? = null)

    class CTA(
        val text: String? = null,
        val color: String? = null,
        val bgColor: String? = null,
        val deeplink: DeeplinkModel? = null
    )
}

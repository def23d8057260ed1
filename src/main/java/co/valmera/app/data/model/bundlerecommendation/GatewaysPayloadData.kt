/*
 * Wraps the gateway methods with a default gateway code and a modal flag.
 */
package co.valmera.app.data.model.bundlerecommendation

class GatewaysPayloadData(val response: Response? = null) {
    class Response(
        val showModal: Boolean? = null,
        val methods: List<GatewayMethodModel>? = null,
        val defaultGatewayCode: String? = null
    )
}

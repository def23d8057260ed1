/*
 * One payment method, named and tied to a gateway code.
 */
package co.valmera.app.data.model.bundlerecommendation

class GatewayMethodModel(val gatewayCode: String? = null, val methodCode: String? = null, val name: String? = null)

/*
 * Receives the gateway method the user picked from a list.
 */
package co.valmera.app.ui.common.home

import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel

interface PaymentMethodListener {
    fun onPaymentMethodSelected(methodModel: GatewayMethodModel)
}

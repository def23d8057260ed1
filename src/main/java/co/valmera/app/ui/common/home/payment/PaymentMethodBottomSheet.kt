/*
 * Shows the given gateway methods as a plain list inside a bottom sheet. Tapping a row closes the
 * sheet first and then passes that row's method to the listener.
 */
package co.valmera.app.ui.common.home.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.ui.common.home.PaymentMethodListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Lists the payment methods; the one tapped goes to the listener and the sheet closes. */
class PaymentMethodBottomSheet(
    private val listener: PaymentMethodListener,
    private val methods: List<GatewayMethodModel>?
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply {
            // A null methods list gives an empty sheet. The labels and the click lookup use this
            // one list, so a row's position always indexes its own method.
            val list = methods.orEmpty()
            // Each label is the method's name, or its methodCode when the name is null.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, list.map { it.name ?: it.methodCode })
            setOnItemClickListener { _, _, position, _ ->
                dismiss()
                listener.onPaymentMethodSelected(list[position])
            }
        }
}

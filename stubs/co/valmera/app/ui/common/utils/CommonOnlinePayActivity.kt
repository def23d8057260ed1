// Stand-in for the payment gateway's checkout screen (billing is not rebuilt here). It takes no
// payment: it answers unpaid (RESULT_CANCELED) unless a test's own call to payNext set the next
// answer to paid, when it returns RESULT_OK with a payment id, PARAM_ID and PARAM_AMOUNT.
package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class CommonOnlinePayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (nextPaid) {
            nextPaid = false
            setResult(RESULT_OK, Intent()
                .putExtra("PARAM_RAZORPAY_ID", "pay_stand_in_${System.currentTimeMillis()}")
                .putExtra("PARAM_ID", intent.getStringExtra("PARAM_ID"))
                .putExtra("PARAM_AMOUNT", intent.getLongExtra("PARAM_AMOUNT", 0)))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private var nextPaid = false

        /** For tests only: the next checkout answers paid. */
        fun payNext() {
            nextPaid = true
        }
    }
}

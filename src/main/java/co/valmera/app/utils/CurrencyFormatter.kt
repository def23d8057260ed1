package co.valmera.app.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** Writes amounts for display: two decimals, no grouping, e.g. "29.5" becomes "29.50". */
class CurrencyFormatter private constructor() {

    fun format(amount: String): String = BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString()

    companion object {
        private val instance = CurrencyFormatter()

        fun getInstance(): CurrencyFormatter = instance
    }
}

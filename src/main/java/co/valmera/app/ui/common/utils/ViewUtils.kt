/*
 * Small helpers that turn booleans into view visibilities and test strings, flags and contact
 * fields. Several of them are aliases that delegate to another helper.
 */
package co.valmera.app.ui.common.utils

import android.util.Patterns
import android.view.View
import co.valmera.app.utils.AppConstants

object ViewUtils {

    /**
     * False gives GONE, not INVISIBLE, so a hidden view also frees its space.
     */
    fun getVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    fun visibleIf(visible: Boolean): Int = getVisibility(visible)

    fun visibleOrGone(visible: Boolean): Int = getVisibility(visible)

    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    fun isNotNullOrEmpty(text: String?): Boolean = isNotEmpty(text)

    /**
     * Null, blank and the literal text "null" all count as invalid.
     */
    fun isValidString(text: String?): Boolean = !text.isNullOrBlank() && text != "null"

    fun isNotNull(value: Any?): Boolean = value != null

    fun isTrue(value: Boolean?): Boolean = value == true

    /**
     * Only AppConstants.YesNo.YES's value counts as on; every other int is off.
     */
    fun isFlagOn(flag: Int): Boolean = flag == AppConstants.YesNo.YES.value

    fun greaterThan(value: Int?, than: Int): Boolean = value != null && value > than

    /** A signed-up user owns their contact details, so they can no longer be edited for them. */
    fun canEdit(signedUpStatus: Int): Boolean = signedUpStatus != AppConstants.SignedUpStatus.YES.value

    fun isReadOnly(signedUpStatus: Int): Boolean = !canEdit(signedUpStatus)

    /** Without the organisation's pattern any ten digits pass. */
    fun isValidMobile(mobile: String, pattern: Regex?): Boolean =
        (pattern ?: Regex("^[0-9]{10}$")).matches(mobile.trim())

    /**
     * Trims the text, then matches it against the platform's email pattern.
     */
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
}

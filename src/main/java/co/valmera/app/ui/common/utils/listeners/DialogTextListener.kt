/*
 * Gets the field's current text from either dialog button.
 */
package co.valmera.app.ui.common.utils.listeners

interface DialogTextListener {
    fun onNegativeClick(text: String)

    fun onPositiveClick(text: String)
}

/*
 * Builds an AlertDialog around one EditText using the arguments stored by newInstance: the title,
 * both button texts, the hint, the starting text and whether the dialog may be cancelled. Both
 * buttons read the field at tap time. Neither button dismisses the dialog on its own, so the
 * caller decides when to close it. setInputText can replace the text once the dialog exists.
 */
package co.valmera.app.ui.common.utils.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.valmera.app.ui.common.utils.listeners.DialogTextListener

/** Asks for one line of text; each button hands the text to the listener, which decides whether to close. */
class EditTextDialogFragment : DialogFragment() {

    /**
     * Held only in memory. A recreated fragment has no listener until setListener is called again,
     * and taps before then do nothing.
     */
    private var listener: DialogTextListener? = null
    /**
     * Null until onCreateDialog runs, so setInputText called earlier has no effect.
     */
    private var editText: EditText? = null

    fun setListener(listener: DialogTextListener) {
        this.listener = listener
    }

    fun setInputText(text: String) {
        editText?.setText(text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val input = EditText(requireContext()).apply {
            hint = args.getString(ARG_HINT)
            setText(args.getString(ARG_TEXT))
        }
        editText = input
        // Set on the fragment rather than the dialog, because DialogFragment applies its own
        // cancelable flag to the dialog it shows. That flag covers back presses and taps outside.
        isCancelable = args.getBoolean(ARG_CANCELABLE)
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setView(input)
            .setNegativeButton(args.getString(ARG_NEGATIVE), null)
            .setPositiveButton(args.getString(ARG_POSITIVE), null)
            .create().apply {
                // Set once shown, so a button does not close the dialog by itself.
                setOnShowListener {
                    // Each handler reads the field when it is tapped, so the listener gets the
                    // text as edited, not the starting text.
                    getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { listener?.onNegativeClick(input.text.toString()) }
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { listener?.onPositiveClick(input.text.toString()) }
                }
            }
    }

    companion object {
        const val TAG = "EditTextDialogFragment"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_NEGATIVE = "ARG_NEGATIVE"
        private const val ARG_POSITIVE = "ARG_POSITIVE"
        private const val ARG_HINT = "ARG_HINT"
        private const val ARG_CANCELABLE = "ARG_CANCELABLE"
        private const val ARG_TEXT = "ARG_TEXT"

        fun newInstance(title: String, negative: String, positive: String, hint: String, cancelable: Boolean, text: String?): EditTextDialogFragment =
            EditTextDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_NEGATIVE, negative)
                    putString(ARG_POSITIVE, positive)
                    putString(ARG_HINT, hint)
                    putBoolean(ARG_CANCELABLE, cancelable)
                    // A null text leaves the field empty, showing the hint.
                    putString(ARG_TEXT, text)
                }
            }
    }
}

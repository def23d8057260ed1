/*
 * Builds an AlertDialog from the four strings newInstance stores in the arguments, so they survive
 * recreation. Its positive button, and its negative button when present, are wired to the
 * listener. The listener lives only in a field and is read at click time, so a caller can set it
 * any time before the tap.
 */
package co.valmera.app.ui.common.utils.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.valmera.app.ui.common.utils.callbacks.RestrictionDialogActions

/**
 * Tells the user a limit has been reached. It can't be cancelled: only its buttons close it, and
 * they report to the listener. An empty negative text shows no negative button.
 */
class RestrictionDialog : DialogFragment() {

    /**
     * After the fragment is recreated this is null until setListener is called again, and clicks
     * in the meantime only close the dialog.
     */
    private var listener: RestrictionDialogActions? = null

    fun setListener(listener: RestrictionDialogActions) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set on the fragment so DialogFragment applies it to the dialog, blocking both back
        // presses and taps outside.
        isCancelable = false
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ -> listener?.onPositiveClick() }
        val negative = args.getString(ARG_NEGATIVE)
        // A missing negative argument is treated the same as empty text, so the dialog offers only
        // the positive button.
        if (!negative.isNullOrEmpty()) {
            builder.setNegativeButton(negative) { _, _ -> listener?.onNegativeClick() }
        }
        return builder.create()
    }

    companion object {
        const val TAG = "RestrictionDialog"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        fun newInstance(negativeText: String, positiveText: String, title: String, message: String): RestrictionDialog =
            RestrictionDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_NEGATIVE, negativeText)
                    putString(ARG_POSITIVE, positiveText)
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                }
            }
    }
}

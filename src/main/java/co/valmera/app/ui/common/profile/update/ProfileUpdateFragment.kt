/*
 * Shows one profile row's title, read from its arguments, and tells the host activity while the
 * page is visible.
 */
package co.valmera.app.ui.common.profile.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The update page of one profile row; the host is told while it is open. */
class ProfileUpdateFragment : Fragment() {

    interface Listener {
        fun setFragmentFlag(flag: Boolean)
    }

    private val listener get() = activity as? Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = arguments?.getString(ARG_TITLE) }

    /**
     * True on each start and false on each stop, so the host's flag follows visibility through
     * back-stack pops and the app going to the background.
     */
    override fun onStart() {
        super.onStart()
        listener?.setFragmentFlag(true)
    }

    override fun onStop() {
        listener?.setFragmentFlag(false)
        super.onStop()
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"

        /**
         * The title travels in arguments, so it survives the fragment being recreated.
         */
        fun newInstance(title: String?): ProfileUpdateFragment = ProfileUpdateFragment().apply {
            arguments = Bundle().apply { putString(ARG_TITLE, title) }
        }
    }
}

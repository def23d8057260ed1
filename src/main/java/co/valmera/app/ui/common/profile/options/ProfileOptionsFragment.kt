/*
 * Builds a horizontal row with a search field that takes the free width and a back button beside
 * it. Every text change sends the field's whole text to the host activity as a query, and the
 * button asks the host to navigate back.
 */
package co.valmera.app.ui.common.profile.options

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import co.valmera.app.R

/** The profile's search field and back button; both report to the host screen. */
class ProfileOptionsFragment : Fragment() {

    interface Listener {
        fun onSearchQuery(name: String)

        fun onBackNavigation()
    }

    /**
     * Looked up on each use. A host that doesn't implement Listener, or a fragment that is
     * detached, drops the callback silently.
     */
    private val listener get() = activity as? Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            addView(EditText(context).apply {
                hint = getString(R.string.search_profile)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    // Runs after every edit, deletions included, so clearing the field sends an
                    // empty query, which matches every row.
                    override fun afterTextChanged(s: Editable) {
                        listener?.onSearchQuery(s.toString())
                    }
                })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(Button(context).apply {
                setText(R.string.back)
                setOnClickListener { listener?.onBackNavigation() }
            })
        }
}

/*
 * Stacks a search-options slot, the base list and an update slot vertically, and filters the
 * list's rows by a search query. search stores the query and calls showItems. shownItems keeps the
 * matching rows and puts the organisation's name first when the host supplies one. A tapped row
 * puts its update page in the bottom slot, and updateFlag hides the list and the options while
 * that page is open.
 */
package co.valmera.app.ui.common.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import co.valmera.app.R
import co.valmera.app.data.model.common.ListItemsResponse.ListItem
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.profile.options.ProfileOptionsFragment
import co.valmera.app.ui.common.profile.update.ProfileUpdateFragment

/**
 * The user's profile: the search options above the profile rows, headed by the institute's name.
 * A row opens its update page, which hides the profile while it is open (updateFlag).
 */
class ProfileFragment : BaseFragment() {

    /**
     * Implemented by the host activity and read on every shownItems call. A host without it, or
     * one returning no name, gives no header row.
     */
    interface Listener {
        fun getOrganizationDetails(): OrganizationDetails?
    }

    override val listName = "profile"

    private var query = ""
    /**
     * The base list's own view, kept so updateFlag can hide it without touching the two slots.
     */
    private var listContainer: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = super.onCreateView(inflater, container, savedInstanceState)
        listContainer = list
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply { id = R.id.profile_options })
            // A height of 0 with weight 1 lets the list take whatever height the two slots leave.
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(FrameLayout(context).apply { id = R.id.profile_update })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added only on first creation. After a restore, the child fragment manager already holds
        // the options fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) childFragmentManager.beginTransaction().add(R.id.profile_options, ProfileOptionsFragment()).commit()
    }

    override fun shownItems(): List<ListItem> {
        val organization = (activity as? Listener)?.getOrganizationDetails()?.name
        // An empty query matches every row with a title. A row with a null title never matches.
        // For example, the query "em" keeps "Email" and "Member".
        val rows = items.filter { it.title?.contains(query, ignoreCase = true) == true }
        // The header row is a ListItem carrying only the organisation's name as its title.
        return if (organization == null) rows else listOf(ListItem(title = organization)) + rows
    }

    override fun onItemClick(item: ListItem) {
        // replace keeps at most one update page in the slot, and the back-stack entry lets Back
        // pop it.
        childFragmentManager.beginTransaction().replace(R.id.profile_update, ProfileUpdateFragment.newInstance(item.title)).addToBackStack(null).commit()
    }

    /** True while the update page is open: the profile rows and options step aside for it. */
    fun updateFlag(flag: Boolean) {
        // GONE rather than INVISIBLE, so the hidden views give up their space to the update slot.
        listContainer?.visibility = if (flag) View.GONE else View.VISIBLE
        view?.findViewById<View>(R.id.profile_options)?.visibility = if (flag) View.GONE else View.VISIBLE
    }

    fun search(query: String) {
        this.query = query
        showItems()
    }

    companion object {
        fun newInstance(userId: Int, arg: String): ProfileFragment = ProfileFragment()
    }
}

package co.valmera.app.ui.common.store

import android.os.Bundle
import co.valmera.app.ui.base.BaseFragment

/** The course store; the tab's query names the server list it shows. */
class StoreFragment : BaseFragment() {

    override val listName get() = arguments?.getString(ARG_QUERY) ?: "store"

    companion object {
        private const val ARG_QUERY = "ARG_QUERY"

        fun newInstance(query: String?, flag: Boolean): StoreFragment = StoreFragment().apply {
            arguments = Bundle().apply { putString(ARG_QUERY, query) }
        }
    }
}

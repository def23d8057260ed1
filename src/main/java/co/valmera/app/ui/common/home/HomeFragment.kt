package co.valmera.app.ui.common.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import co.valmera.app.data.model.common.ListItemsResponse.ListItem
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.ui.base.BaseFragment

/** The home page: the server list the tab's query names; a row opens its deeplink or its checkout. */
class HomeFragment : BaseFragment() {

    override val listName get() = arguments?.getString(ARG_QUERY) ?: "home"

    private val listener get() = activity as? HomeFragmentListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Class reminders come as notifications, so the home asks for them when it is first shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            listener?.requestPermissions(Manifest.permission.POST_NOTIFICATIONS)?.contains(PackageManager.PERMISSION_DENIED) == true
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isDataLoaded()) listener?.refreshHome()
    }

    override fun onItemClick(item: ListItem) {
        listener?.onDeeplinkReceived(item.deeplink, item.paymentDeeplink)
    }

    override fun onItemsLoaded() {
        listener?.onHomeRefresh()
    }

    override fun onLoadFailed() {
        listener?.onRetryRequested()
    }

    companion object {
        private const val ARG_QUERY = "ARG_QUERY"

        fun newInstance(query: String?, subscription: FixedModel?, flag: Boolean, screen: String?): HomeFragment = HomeFragment().apply {
            arguments = Bundle().apply { putString(ARG_QUERY, query) }
        }
    }
}

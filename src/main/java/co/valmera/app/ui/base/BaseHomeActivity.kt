package co.valmera.app.ui.base

import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.databinding.ActivityStudentHomeBinding
import co.valmera.app.ui.common.utils.adapter.ViewPagerAdapter
import co.valmera.app.ui.student.home.StudentHomeViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeepLinkHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * What a home screen with server tabs has in common: notification routing at start, the socket
 * events from the app bus, the blocked-app list, the toolbar's title and refresh action.
 */
abstract class BaseHomeActivity : BaseActivity() {

    val pagerAdapter: ViewPagerAdapter by lazy { ViewPagerAdapter(supportFragmentManager) }

    private var busDisposable: Disposable? = null

    abstract val toolbarBinding: ActivityStudentHomeBinding

    abstract fun getHomeViewModel(): StudentHomeViewModel

    abstract fun isChatsTabSelected(): Boolean

    abstract fun refreshTabFragments()

    abstract fun handleNotificationIntent()

    abstract fun saveBlockedPackages(blockedPackages: ArrayList<String>)

    abstract fun refreshCurrentFragment()

    abstract fun getBottomTabs(): ArrayList<BottomTabs>?

    fun initHomeViews() {
        handleNotificationIntent()
        busDisposable = (application as ValmeraApplication).bus.toObservable()
            .ofType(GlobalSocketEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onGlobalSocketEvent(it) }
        getHomeViewModel().blockedPackagesLiveData.observe(this, Observer { saveBlockedPackages(it) })
    }

    /** A chat message that arrives while the chats page is open refreshes it. */
    open fun onGlobalSocketEvent(gse: GlobalSocketEvent) {
        if (gse.context.equals("chat", true) && gse.type.equals("message", true) && isChatsTabSelected()) {
            refreshCurrentFragment()
        }
    }

    fun getTabIndex(screen: String, tabs: ArrayList<BottomTabs>): Int? =
        tabs.indexOfFirst { it.screen == screen }.takeIf { it >= 0 }

    /** The toolbar shows the current page's tab name. */
    fun updateToolbar() {
        supportActionBar?.title = getBottomTabs()?.getOrNull(toolbarBinding.viewPagerHome.currentItem)?.name
    }

    fun onChatsOpened() {
        AppConstants.trackEvent(this, "Chats opened")
    }

    /** Offline payments belong to another part of the app. */
    fun openOfflinePayment() {
        DeepLinkHelper.openDeeplink(this, DeeplinkModel().apply { screen = "SCREEN_OFFLINE_PAYMENT" }, null)
    }

    /** Back from a page goes to the first page; back from the first page leaves. */
    fun performBackNavigation() {
        if (toolbarBinding.viewPagerHome.currentItem > 0) toolbarBinding.viewPagerHome.currentItem = 0 else finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.action_refresh, Menu.NONE, R.string.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_refresh) {
            refreshCurrentFragment()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        busDisposable?.dispose()
        super.onDestroy()
    }
}

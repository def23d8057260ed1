/*
 * Runs the student home screen: a ViewPager of tab fragments tied to a bottom navigation bar, plus
 * a sticky course card that can start a payment. onCreate sets up the view model and then
 * observeViewModel, which subscribes every LiveData observer and requests the tab list. The tab
 * result reaches setupBottomTabs, which builds the fragments and menu items and then calls
 * setupNavigation to link the pager and the bar in both directions. Notification and intent extras
 * fill screenName and batchCode first, so navigation can jump to a tab or check batch access.
 * Payment runs from onDeeplinkReceived through coupon, gateway and cart results to the pay
 * activity, and any failure falls back to the card's own deeplink.
 */
package co.valmera.app.ui.student.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonDataModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.dynamiccards.revampModels.RecentCourseInfoCardModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.common.appSharability.data.AnalyticsEventData
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.gson.Gson

import co.valmera.app.analytics.events.TabClickEvents
import co.valmera.app.analytics.events.custom.CustomEventTracker
import co.valmera.app.analytics.events.firebase.FirebaseEventManager
import co.valmera.app.analytics.funnel.FunnelEvent
import co.valmera.app.databinding.ActivityStudentHomeBinding
import co.valmera.app.ui.base.ApiErrorException
import co.valmera.app.ui.base.ApiResource
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.EmptyFragment
import co.valmera.app.ui.common.appSharability.AppSharingListener
import co.valmera.app.ui.common.appSharability.dialog.AppSharingDialog
import co.valmera.app.ui.common.home.HomeFragment
import co.valmera.app.ui.common.home.HomeFragmentListener
import co.valmera.app.ui.common.home.PaymentMethodListener
import co.valmera.app.ui.common.home.payment.PaymentMethodBottomSheet
import co.valmera.app.ui.common.profile.ProfileFragment
import co.valmera.app.ui.common.profile.options.ProfileOptionsFragment
import co.valmera.app.ui.common.profile.update.ProfileUpdateFragment
import co.valmera.app.ui.common.store.StoreFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.ViewPagerAdapter
import co.valmera.app.ui.common.utils.dialog.EditTextDialogFragment
import co.valmera.app.ui.common.utils.listeners.DialogTextListener
import co.valmera.app.ui.common.videostore.VideoStoreFragment
import co.valmera.app.ui.tutor.home.batches.BatchesFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.AppUtils
import co.valmera.app.utils.DeepLinkHelper
import co.valmera.app.utils.ViewHelper
import co.valmera.app.utils.events.CloseWebviewRewardedAd
import co.valmera.app.utils.events.PlayerEvent
import co.valmera.app.utils.livedata.ResultEvent

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

/**
 * Acts as the listener for the tab fragments, the sharing dialog, the payment method sheet and the
 * home fragment, and routes each call to the current pager fragment or to the view model.
 */
class StudentHomeActivity : BaseHomeActivity(),
    BatchesFragment.Listener,
    TimeTableFragment.Listener,
    ChatsListFragment.Listener,
    ProfileUpdateFragment.Listener,
    ProfileOptionsFragment.Listener,
    ProfileFragment.Listener,
    AppSharingListener, PaymentMethodListener, HomeFragmentListener {

    /**
     * Assigned first thing in onCreate; every other method reads views through it, so nothing may
     * touch it before that.
     */
    lateinit var binding: ActivityStudentHomeBinding
    /**
     * Taken from a notification payload and passed into BatchesFragment when that tab is built, so
     * it has to be set before setupBottomTabs runs.
     */
    private var batchCode: String? = null
    /**
     * A target tab or inner screen name. A non-null value makes setupNavigation scroll to the
     * matching tab and check batch access. It is also handed to BatchesFragment.
     */
    private var screenName: String? = null
    /**
     * Capped at five by the tabs observer. Its positions are used as pager positions and as menu
     * indexes, so all three must stay in the same order.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    lateinit var studentHomeViewModel: StudentHomeViewModel

    /**
     * Set from a successful coupon apply. handleGatewayPayload falls back when the card carries a
     * coupon but this is still empty.
     */
    private var redemptionId: String? = null
    /**
     * Taken from paramThree of the checkout deeplink and sent to createCart.
     */
    private var paymentSourceId: String? = null
    /**
     * Parsed from a deeplink's paramFour JSON. It supplies the amount, coupon, course list and
     * name for the cart, the pay activity and the analytics events.
     */
    private var courseCard : RecentCourseInfoCardModel? = null
    /**
     * paramFive of the checkout deeplink; clearCouponState removes it only when the course card
     * also carries a coupon code.
     */
    private var paymentCouponCode: String? = null
    /**
     * True while a sticky card is on screen; onPageSelected uses it to decide whether the card
     * shows on the new page.
     */
    private var isPaymentPending = false
    /**
     * The last cart returned by createCart; the payment result reads its completeUrl and errorUrl.
     */
    private var cart : DataCart? = null
    /**
     * Holds the page that was selected before the latest onPageSelected. It is used to reset that
     * tab's icon and to skip the chat badge while the chats tab is visible.
     */
    private var currentTabIndex: Int = 0
    /**
     * The card's own deeplink, which openFallbackDeeplink opens when any payment step fails.
     */
    private var cardDeeplink: DeeplinkModel? = null
    /**
     * Kept so the gateways can be fetched with the same deeplink after a coupon is applied.
     */
    private var paymentDeeplink: DeeplinkModel? = null
    /**
     * Sent with the store funnel event. handleIntentExtras replaces it with the intent value or
     * resets it to "default".
     */
    private var funnelAction : String? = "default"
    /**
     * Handed to ChatsListFragment.newInstance when the chats tab is built.
     */
    private var pendingChatMessage: DbMessage? = null

    /**
     * For chat-context "message" socket events (both compared case-insensitively), shows the badge
     * on the chats tab unless that tab is the current page. For example, with chats at index 2 and
     * the user on index 0, item 2 gets its badge.
     */
    override fun onGlobalSocketEvent(gse: GlobalSocketEvent) {
        super.onGlobalSocketEvent(gse)
        if (gse.context != null && gse.context.equals("chat", true)) {
            if (gse.type != null && gse.type.equals("message", true)) {
                // Stays null while bottomTabs has not loaded, so no badge is attempted before the
                // menu exists.
                val messageTabIndex = bottomTabs?.let {
                    getTabIndex("SCREEN_CHATS", it)
                }
                if (ViewUtils.isNotNull(messageTabIndex)) {
                    if (messageTabIndex != currentTabIndex && messageTabIndex != null) {
                        showTabBadge(messageTabIndex, true)
                    }
                }
            }
        }
    }

    /**
     * Checks the fragment at the pager's current position, not the menu selection.
     */
    override fun isChatsTabSelected(): Boolean {
        val currentFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
        return currentFragment is ChatsListFragment
    }

    /**
     * Runs on every page change: the chats list refreshes and the timetable resets; other
     * fragments are left alone.
     */
    override fun refreshTabFragments() {
        val totalFrags = pagerAdapter.count
        for (i in 0 until totalFrags) {
            val item = pagerAdapter.getItem(i)
            if (item is ChatsListFragment) {
                item.refreshOnPageChange()
            } else if(item is TimeTableFragment) {
                item.resetOnPageChange()
            }
        }
    }


    /**
     * Registered as a property initializer so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires. Both handled outcomes
     * open the COURSE_OVERVIEW_WEBVIEW screen with a URL taken from the current cart.
     */
    private val paymentResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            val deepLinkModel = DeeplinkModel().apply {
                screen = "COURSE_OVERVIEW_WEBVIEW"
            }
            // On success, the sticky card is hidden and pending cleared. The returned gateway
            // payment id is appended to the cart's completeUrl. For example, completeUrl "u?o=9"
            // with id "p1" gives "u?o=9&gatewayPaymentId=p1".
            if (it.resultCode == Activity.RESULT_OK) {
                (activityContext.applicationContext as ValmeraApplication).bus.send(CloseWebviewRewardedAd())
                binding.layoutStickyCard.clStickyCard.visibility = View.GONE
                isPaymentPending = false
                val data = it.data
                val razorpayId = data?.getStringExtra("PARAM_RAZORPAY_ID")
                deepLinkModel.paramOne = "${cart?.completeUrl}&gatewayPaymentId=$razorpayId"
                DeepLinkHelper.openDeeplink(this, deepLinkModel, null)
            } else {
                // Cancel opens the cart's errorUrl; any other result code does nothing.
                if (it.resultCode == Activity.RESULT_CANCELED) {
                    (activityContext.applicationContext as ValmeraApplication).bus.send(CloseWebviewRewardedAd())
                    deepLinkModel.paramOne = cart?.errorUrl
                    DeepLinkHelper.openDeeplink(this, deepLinkModel, null)
                }
            }
        }

    /**
     * Only onPageSelected does work; scroll callbacks are empty.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            //Reset previous icon to default state
            bottomTabs?.let {
                loadTabIcon(
                    it[currentTabIndex].imageUrl,
                    AppConstants.TabScreen.getInstance(it[currentTabIndex].screen).value
                )
            }

            currentTabIndex = position
            // Selects the page's item and its selected icon as a tap does. Checking the menu item
            // does not call the item listener, so the pager is not moved again.
            bottomTabs?.getOrNull(position)?.let {
                binding.bottomView.menu.findItem(AppConstants.TabScreen.getInstance(it.screen).value)?.isChecked = true
                // Loads the new tab's selected icon after its menu item is checked.
                loadTabIcon(it.selectedImageUrl, AppConstants.TabScreen.getInstance(it.screen).value)
            }

            // Refresh and toolbar update run on every selection, including the manual call from
            // setupNavigation.
            refreshTabFragments()
            updateToolbar()

            // Every pager item is read as a BaseFragment here, for the player check, the FAB rules
            // and lazy loading below.
            val page : BaseFragment = pagerAdapter.getItem(position) as BaseFragment
            /**
             * Pause the player when the selected page is not the home fragment
             */
            if (page !is HomeFragment) {
                (activityContext.applicationContext as ValmeraApplication).bus
                    .send(PlayerEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
            }

            // Clears the badge on the tab just opened, which is how an unread-chat badge goes
            // away.
            showTabBadge(currentTabIndex, false)
            // The sticky card follows the pending flag on every page except batches, where it is
            // always hidden.
            binding.layoutStickyCard.clStickyCard.visibility =
                ViewUtils.getVisibility(isPaymentPending && page !is BatchesFragment)
            // The join-batch FAB shows on the batches tab only when the user has no batches; every
            // other listed page hides it.
            if (page is BatchesFragment) {
                if (ViewUtils.isTrue(getHomeViewModel().dataManager.hasBatches())) {
                    binding.fabAction.hide()
                } else {
                    binding.fabAction.show()
                }
            } else if (page is ChatsListFragment) {
                // Opening chats also logs chat_icon_click with screen_name "home" and calls
                // onChatsOpened.
                page.onTabVisible()
                binding.fabAction.hide()
                val properties = HashMap<String, Any?>()
                properties["screen_name"] = "home"
                CustomEventTracker.trackEvent("chat_icon_click", properties, this@StudentHomeActivity)
                onChatsOpened()
            } else if (page is StudentDashboardFragment) {
                page.onDashboardVisible()
                binding.fabAction.hide()
            } else if (page is HomeFragment) {
                binding.fabAction.hide()
            } else if (page is StoreFragment) {
                binding.fabAction.hide()
            } else if(page is ProfileFragment) {
                binding.fabAction.hide()
            } else if(page is VideoStoreFragment) {
                binding.fabAction.hide()
            }

            // Lazy loading: a page loads its data on its first visit, and only once its fragment
            // is attached.
            if (! page.isDataLoaded()) {
                if(page.isAdded){
                    page.loadData()
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Called by the tabs observer with at most five tabs. For each tab it reuses or builds a
     * fragment, adds a menu item with icon and badges, then attaches the adapter and wires
     * navigation. The starting page is loaded here, since onPageSelected does not fire for it.
     */
    fun setupBottomTabs(tabs: ArrayList<BottomTabs>, subscriptionConfig: FixedModel?) {
        bottomTabs = tabs

        val menu = binding.bottomView.menu
        for (tab in tabs) {
            // If the fragment manager already holds a fragment for this tab's pager slot, that
            // instance is reused and no new one is built.
            val restoredFragment: Fragment? = ViewPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerHome.id, pagerAdapter.getTabPosition(tab.screen))

            // Unknown screens get an EmptyFragment so pager positions still line up with the tab
            // list. SCREEN_GROW and SCREEN_HOME both build HomeFragment and are told apart by
            // tab.screen.
            val fragment = restoredFragment ?: when (tab.screen) {
                "SCREEN_BATCHES" -> BatchesFragment.newInstance(batchCode, screenName)
                "SCREEN_PROFILE" -> ProfileFragment.newInstance(studentHomeViewModel.userDetails.id, "")
                "SCREEN_TIMETABLE" -> TimeTableFragment.newInstance()
                "SCREEN_REPORTS" -> StudentDashboardFragment.newInstance()
                "SCREEN_STORE_OLD" -> VideoStoreFragment.newInstance("")
                "SCREEN_CHATS" -> ChatsListFragment.newInstance(pendingChatMessage)
                "SCREEN_STORE" -> StoreFragment.newInstance(tab.query, false)
                "SCREEN_GROW" -> HomeFragment.newInstance(tab.query, subscriptionConfig, false, tab.screen)
                "SCREEN_HOME" -> HomeFragment.newInstance(tab.query, subscriptionConfig, false, tab.screen)
                else -> EmptyFragment()
            }
            // Registering with the screen name lets getTabPosition map a screen back to its pager
            // position later.
            pagerAdapter.addFragment(fragment, tab.screen)

            // Material bottom navigation accepts at most five items, so the menu stops growing at
            // five.
            if (menu.size() < 5) {
                menu.add(
                    Menu.NONE,
                    AppConstants.TabScreen.getInstance(tab.screen).value,
                    Menu.NONE,
                    tab.name
                ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                // Right after the first add the menu size is 1, so the first tab, the pager's
                // starting page, gets its selected icon and the rest get plain ones.
                loadTabIcon(
                    if (menu.size() == 1) tab.selectedImageUrl else tab.imageUrl,
                    AppConstants.TabScreen.getInstance(tab.screen).value
                )

                // A safe cast: when the first child is not a BottomNavigationMenuView, no "new"
                // badge is added.
                val bottomNavigationMenuView = binding.bottomView.getChildAt(0) as? BottomNavigationMenuView
                // Inflated without attaching; it is added to the item view only in the posted
                // block below.
                if (tab.isNew == AppConstants.YesNo.YES.value) {
                    val badge = LayoutInflater.from(this@StudentHomeActivity)
                        .inflate(R.layout.view_new_badge, bottomNavigationMenuView, false)

                    // Added once every item is in the menu: each menu.add rebuilds the item views
                    // in another order, so the view is found by its menu item's id.
                    bottomNavigationMenuView?.post {
                        bottomNavigationMenuView.findViewById<View>(AppConstants.TabScreen.getInstance(tab.screen).value)?.let {
                            (it as? BottomNavigationItemView)?.addView(badge)
                        }
                    }

                }

                // Highlighted tabs get a green badge at once, using this tab's menu item that was
                // just added.
                if (ViewUtils.isTrue(tab.isHighlighted)) {
                    highlightTab(tab)
                }
            }
        }
        // The adapter is set only after every fragment is added. The offscreen limit equal to the
        // page count keeps all tabs alive, so switching tabs does not recreate them.
        binding.viewPagerHome.adapter = pagerAdapter
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        // Keeps the tab layout in step with the pager.
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        // Navigation is wired after the adapter exists, since it reads and sets pager positions.
        setupNavigation()
        // Applies the batches FAB rule to the starting page, which onPageSelected does not handle
        // when it is page 0.
        bottomTabs?.let {
            if (it[binding.viewPagerHome.currentItem].screen == "SCREEN_BATCHES") {
                if (ViewUtils.isTrue(getHomeViewModel().dataManager.hasBatches())) {
                    binding.fabAction.hide()
                } else {
                    binding.fabAction.show()
                }
            }
        }

        // A failing first load is logged, not thrown, so the screen still shows.
        try {
            (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as? BaseFragment)?.loadData()
        }catch (ex:Exception){
            AppUtils.logException(ex)
        }
    }


    /**
     * A PARAM_TAB_NAME extra wins and returns early, leaving batchCode unset. Otherwise the
     * notification type and its JSON set batchCode and an inner screen name. optString yields ""
     * for a missing key. A parse error is logged and the fields keep whatever was set before it.
     */
    override fun handleNotificationIntent() {
        try {
            intent?.let {
                screenName = it.getStringExtra("PARAM_TAB_NAME")
                if (ViewUtils.isValidString(screenName)) {
                    return
                }

                val notificationType = it.getStringExtra("type")
                val notificationData = it.getStringExtra("param_json_object")

                if (notificationType != null && notificationData != null) {
                    when (notificationType) {
                        AppConstants.NotificationType.BATCH_ANNOUNCEMENT.value -> {
                            val data = JSONObject(notificationData)
                            batchCode = data.optString("batchCode")
                            screenName = "AnnouncementHistoryFragment"
                        }

                        // Opens offline payment without changing screenName or batchCode.
                        AppConstants.NotificationType.OFFLINE_PAY.value -> {
                            openOfflinePayment()
                        }
                        AppConstants.NotificationType.BATCH_ATTENDANCE.value -> {
                            val data = JSONObject(notificationData)
                            batchCode = data.optString("batchCode")
                            screenName = StudentAttendanceFragment.TAG
                        }

                        AppConstants.NotificationType.CLASS_FEEDBACK.value -> {
                            val data = JSONObject(notificationData)
                            batchCode = data.optString("batchCode")
                            screenName = StudentAttendanceFragment.TAG
                        }

                        AppConstants.NotificationType.TEST_MARKS.value -> {
                            val data = JSONObject(notificationData)
                            batchCode = data.optString("batchCode")
                            screenName = "BatchDetailsTestsFragment"
                        }
                        AppConstants.NotificationType.BATCH_TEST.value -> {
                            val data = JSONObject(notificationData)
                            batchCode = data.optString("batchCode")
                            screenName = "BatchDetailsTestsFragment"
                        }

                        // A null screenName means setupNavigation does no tab scroll or batch
                        // check for this type.
                        AppConstants.NotificationType.BATCH_TIMING.value -> {
                            val data = JSONObject(notificationData)
                            batchCode = data.optString("batchCode")
                            screenName = null
                        }

                        AppConstants.NotificationType.RESOURCE_ADDED.value -> {
                            val data = JSONObject(notificationData)
                            batchCode = data.optString("batchCode")
                            screenName = "ResourcesFragment"
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.log(StudentHomeActivity::class.java.simpleName, "Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    /**
     * Forwarded only when the profile page is the current one; otherwise the flag is dropped.
     */
    override fun setFragmentFlag(flag: Boolean) {
        val currentFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
        if (currentFragment is ProfileFragment) {
            currentFragment.updateFlag(flag)
        }
    }

    /**
     * Asks for the tabs again; the result returns through the tabs observer into setupBottomTabs.
     */
    override fun onRetryRequested() {
        studentHomeViewModel.fetchBottomTabs()
    }

    override fun getOrganizationDetails(): OrganizationDetails {
        return studentHomeViewModel.getOrgDetails()
    }

    /**
     * Search text reaches only the profile page, and only while it is current.
     */
    override fun onSearchQuery(name: String) {
        val currentFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
        if (currentFragment is ProfileFragment) {
            currentFragment.search(name)
        }
    }

    /**
     * Stores the list as a JSON array string under "packages" in the private "blocked_packages"
     * file; for example ["a","b"] is saved as ["a","b"] text. apply writes asynchronously.
     */
    override fun saveBlockedPackages(blockedPackages: ArrayList<String>) {
        val sharedPreferences: SharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val json = Gson().toJson(blockedPackages)
        sharedPreferences.edit().putString("packages", json).apply()
    }

    /**
     * Only the batches and chats pages refresh. The refresh event is tracked for any page, with
     * empty properties for the others. Errors are logged.
     */
    override fun refreshCurrentFragment() {
        try {
            val properties = HashMap<String, Any?>()
            when (val currentFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)) {
                is BatchesFragment -> {
                    properties["fromScreen"] = "BATCHES"
                    currentFragment.refreshBatches()
                }
                is ChatsListFragment -> {
                    properties["fromScreen"] = "CHAT"
                    currentFragment.refreshChats()
                }
            }
            TabClickEvents.trackRefreshClicked(this,properties)
        }catch (ex:Exception){
            AppUtils.logException(ex)
        }
    }

    /**
     * Delegates to the view model; nothing here waits on the result.
     */
    override fun refreshHome() {
        studentHomeViewModel.refreshHomeData()
    }

    override fun onBackNavigation() {
        performBackNavigation()
    }

    /**
     * Lets the base class reach the toolbar views through this binding.
     */
    override val toolbarBinding: ActivityStudentHomeBinding get() = binding

    /**
     * The order matters. The binding must exist before views are set up, and the view model before
     * loadHomeData. Intent extras may open the batch dialog. observeViewModel comes last; it
     * subscribes the observers and asks for the tabs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        initHomeViews()
        binding.fabAction.setOnClickListener { showBatchCodeDialog(null) }
        studentHomeViewModel.loadHomeData()
        handleIntentExtras()
        observeViewModel()
    }

    /**
     * Each lifecycle callback sends a player event on the app bus: pause on pause and destroy,
     * resume on resume, stop on stop.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activityContext.applicationContext as ValmeraApplication).bus
            .send(PlayerEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))

    }

    override fun onPause() {
        super.onPause()
        (activityContext.applicationContext as ValmeraApplication).bus
            .send(PlayerEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onResume() {
        super.onResume()
        (activityContext.applicationContext as ValmeraApplication).bus
            .send(PlayerEvent(AppConstants.PlayerAction.PLAYER_ACTION_RESUME, null))
    }

    override fun onStop() {
        super.onStop()
        (activityContext.applicationContext as ValmeraApplication).bus
            .send(PlayerEvent(AppConstants.PlayerAction.PLAYER_ACTION_STOP, null))
    }

    /**
     * The view model is scoped to this activity, so it survives configuration changes.
     */
    private fun initViewModel() {
        studentHomeViewModel = ViewModelProvider(this, viewModelFactory)[StudentHomeViewModel::class.java]
        getActivityComponent().inject(this)
    }

    /**
     * The tabs observer is registered before fetchBottomTabs, and isPaymentPending is reset before
     * the sticky card observer is attached.
     */
    private fun observeViewModel() {
        studentHomeViewModel.bottomTabsLiveData.observe(this, bottomTabsResultObserver)
        studentHomeViewModel.openCategoryLiveData.observe(this, categoryFlagObserver)
        studentHomeViewModel.toolbarItemsLiveData.observe(this, toolbarItemsObserver)
        studentHomeViewModel.appSharingLiveData.observe(this, appSharingObserver)
        studentHomeViewModel.batchAccessLiveData.observe(this, batchCodeResultObserver)
        studentHomeViewModel.feedbackLiveData.observe(this, feedbackResultObserver)
        studentHomeViewModel.fetchBottomTabs()
        isPaymentPending = false
        studentHomeViewModel.stickyCardLiveData.observe(this, dynamicCardResultObserver)
        studentHomeViewModel.stickyCardDismissLiveData.observe(this, baseResponseObserver)
        studentHomeViewModel.couponApplyLiveData.observe(this, couponResultObserver)
        studentHomeViewModel.paymentGatewaysLiveData.observe(this, paymentResultObserver)
        studentHomeViewModel.couponRemoveLiveData.observe(this, couponRemoveResultObserver)
        studentHomeViewModel.cartLiveData.observe(this, cartResultObserver)
    }

    /**
     * Left empty: a home refresh needs no work from this activity.
     */
    override fun onHomeRefresh() {
    }

    /**
     * Any card deeplink is kept as the fallback, but only PAYMENT_CHECKOUT starts payment. With a
     * valid coupon on the parsed card, the coupon is applied first and the gateways are fetched
     * after it succeeds; without one they are fetched at once.
     */
    override fun onDeeplinkReceived(cardDeeplink: DeeplinkModel?, paymentDeeplink: DeeplinkModel?) {
        this.cardDeeplink = cardDeeplink
        this.paymentDeeplink = paymentDeeplink
        if(paymentDeeplink != null && paymentDeeplink.screen == "PAYMENT_CHECKOUT"){
            paymentCouponCode = paymentDeeplink.paramFive
            paymentSourceId = paymentDeeplink.paramThree
            // paramFour must be JSON for RecentCourseInfoCardModel; Gson throws on malformed text,
            // and nothing here catches it.
            courseCard = Gson().fromJson(paymentDeeplink.paramFour, RecentCourseInfoCardModel::class.java)
            if(ViewUtils.isValidString(courseCard?.couponCode)) studentHomeViewModel.applyCoupon(courseCard?.couponCode, courseCard?.courseStringArray)
            else studentHomeViewModel.fetchPaymentGateways(paymentDeeplink)
        }
    }

    /**
     * Toolbar items from the view model arrive here and are currently ignored.
     */
    fun onToolbarItems(response: ArrayList<ToolbarItem>?) {
    }

    override fun getBottomTabs(): ArrayList<BottomTabs>? {
        return bottomTabs;
    }

    /**
     * Reads the batch extras and opens the batch details deeplink, but only for a valid code. An
     * empty or missing tab name falls back to "OVERVIEW".
     */
    fun openBatchDetails() {
        var batchTabName: String? = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        val videoId= intent.getStringExtra("PARAM_VIDEO_ID")
        if (batchTabName.isNullOrEmpty()) {
            batchTabName = "OVERVIEW"
        }
        if (ViewUtils.isValidString(batchCode)) {
            val deeplinkModel = DeeplinkModel().apply {
                screen = "SCREEN_BATCH_DETAILS"
                paramOne = batchCode
                paramTwo = batchTabName
                paramThree = videoId
            }
            DeepLinkHelper.openDeeplink(this, deeplinkModel, null)
        }
    }

    /**
     * The flag on the application is cleared before starting, so the feedback screen opens once
     * per pending request.
     */
    fun openFeedbackIfPending() {
        val application = application as ValmeraApplication
        if (application.isFeedbackPending) {
            application.isFeedbackPending = false
            startActivity(Intent(activityContext, FeedbackActivity::class.java))
        }
    }

    override fun getHomeViewModel(): StudentHomeViewModel {
        return studentHomeViewModel
    }

    /**
     * Sends the course card's amount, coupon, address and return URL, with the stored source and
     * redemption ids, to createCart. The theme color loses its "#", for example "#1A2B3C" becomes
     * "1A2B3C". The result arrives in handleCartResource.
     */
    private fun startPaymentCheckout(gatewayType: String?, gatewayMethod: String?) {
        studentHomeViewModel.createCart(paymentSourceId, gatewayType, courseCard?.courseList, redemptionId, courseCard?.currentAmount, courseCard?.couponCode, courseCard?.isCouponApplied, courseCard?.deliveryAddressId, courseCard?.returnUrl, null, null, gatewayMethod, getHomeViewModel().dataManager.themeColor?.replace("#", ""))
    }

    /**
     * Attaches the page listener, then the bar's item listener, then syncs the bar to the pager's
     * current page. A pending screenName first schedules a tab scroll and, when the intent carries
     * a batch code, a batch access check.
     */
    private fun setupNavigation() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)

        if (screenName != null) {
            scrollToTargetTab()
            if(intent.hasExtra("PARAM_BATCH_CODE")){
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if(ViewUtils.isValidString(batchCode)){
                    // The access result comes back through batchCodeResultObserver, which opens
                    // the batch or falls back to home.
                    getHomeViewModel().checkBatchAccess(batchCode)
                }
            }
        }

        // A tap moves the pager with smooth scrolling, which fires onPageSelected for the shared
        // work. This listener only loads the selected icon and tracks events, and it returns true
        // so the item shows as selected.
        binding.bottomView.setOnNavigationItemSelectedListener { menuItem ->
            val properties = HashMap<String, Any>()

            val tabScreen = AppConstants.TabScreen.getInstance(menuItem.itemId)
            binding.viewPagerHome.setCurrentItem(pagerAdapter.getTabPosition(tabScreen.getName()), true)

            bottomTabs?.firstOrNull { tab ->
                tab.screen != null && tab.screen == tabScreen.getName()
            }?.let { tab ->
                if (tab.selectedImageUrl != null) {
                    loadTabIcon(tab.selectedImageUrl, menuItem.itemId)
                }
            }

            when (tabScreen) {
                AppConstants.TabScreen.BATCHES -> {
                    AppConstants.trackEvent(this@StudentHomeActivity, "Batches tab click")
                }
                AppConstants.TabScreen.HOME -> AppConstants.trackEvent(this@StudentHomeActivity, "Home Tab click")
                AppConstants.TabScreen.STORE -> {
                    // The store tab logs the visit, a funnel event carrying funnelAction, and two
                    // click events.
                    logStoreVisit("visited_store")
                    getHomeViewModel().trackFunnelEvent(FunnelEvent.STORE_OVERVIEW.eventId, null, null, null, funnelAction)
                    val properties = HashMap<String, Any?>()
                    CustomEventTracker.trackEvent("store_icon_click", properties, this@StudentHomeActivity)
                    AppConstants.trackEvent(this@StudentHomeActivity, "Store click tutor")
                }
                AppConstants.TabScreen.CHATS -> AppConstants.trackEvent(this@StudentHomeActivity, "Chats tab click")
                AppConstants.TabScreen.REPORTS -> {
                    AppConstants.trackEvent(this@StudentHomeActivity, "Reports tab click")
                }
                else -> {}
            }

            TabClickEvents.trackTabSelected(this@StudentHomeActivity, properties)
            true
        }

        // Notify the listener when starting on a page other than the first
        if (binding.viewPagerHome.currentItem > 0) {
            // Called by hand because the pager does not fire onPageSelected for a page that was
            // already current when the listener was added.
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }

        // Setting selectedItemId fires the item listener above, which sets the pager to the page
        // it already shows.
        val targetTab = bottomTabs?.get(binding.viewPagerHome.currentItem)
        binding.bottomView.selectedItemId = AppConstants.TabScreen.getInstance(targetTab?.screen).value
    }

    /**
     * Permission state comes from the view model, with one result per requested permission.
     */
    override fun requestPermissions(vararg permissions: String): Array<Int> {
        return studentHomeViewModel.checkPermissions(*permissions)
    }

    /**
     * Called by the payment method sheet; the chosen gateway and method go straight into cart
     * creation.
     */
    override fun onPaymentMethodSelected(methodModel: GatewayMethodModel) {
        startPaymentCheckout(methodModel.gatewayCode, methodModel.methodCode)
    }

    /**
     * OPEN_BATCH_REQUEST opens the batch dialog prefilled with its value. An empty funnel action
     * becomes "default". A case-insensitive SCREEN_MATERIAL opens free resources with the tab and
     * video ids.
     */
    private fun handleIntentExtras() {
        if(intent.hasExtra("OPEN_BATCH_REQUEST")){
            try {
                showBatchCodeDialog(intent.getStringExtra("OPEN_BATCH_REQUEST"))
            }catch (ex:Exception){
                AppUtils.logException(ex)
            }
        }

        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        funnelAction = intent.getStringExtra("LAST_FUNNEL_ACTION")
        if(funnelAction.isNullOrEmpty()) funnelAction = "default"
        if(activityName?.equals("SCREEN_MATERIAL",true)== true){
            val tabName = intent.getStringExtra("PARAM_TAB_NAME")
            val id = intent.getStringExtra("PARAM_VIDEO_ID")
            FreeResourcesActivity.start(this,tabName,id)
        }
    }

    /**
     * Takes the tab list now and selects after the pager's queued work runs, so the menu items
     * exist by then.
     */
    private fun scrollToTargetTab() {
        val tabs = bottomTabs
        binding.viewPagerHome.post {
            selectTabForScreen(tabs, this@StudentHomeActivity)
        }
    }

    /**
     * Picks the first tab whose screen matches screenName case-insensitively. SCREEN_STORE can
     * fall back to SCREEN_STORE_OLD. The index must fall inside the menu, and setting
     * selectedItemId moves the pager through the item listener. A null or empty list is logged as
     * an exception.
     */
    private fun selectTabForScreen(tabs: ArrayList<BottomTabs>?, activity: StudentHomeActivity) {
        if (tabs != null && tabs.isNotEmpty()) {
            var index = -1
            for (i in 0 until tabs.size) {
                val tab = tabs[i]
                if (tab.screen != null && tab.screen.equals(activity.screenName, true)) {
                    index = i
                    break
                }
            }
            // Fall back to the old store tab when no tab matches the store screen
            if (index == -1 && activity.screenName.equals("SCREEN_STORE", true)) {
                // No break here, so with several old store tabs the last one is chosen.
                for (i in 0 until tabs.size) {
                    val tab = tabs[i]
                    if (tab.screen != null && tab.screen.equals("SCREEN_STORE_OLD", true)) {
                        index = i
                    }
                }
            }
            if (index != -1 && index < activity.binding.bottomView.menu.size()) {
                activity.binding.bottomView.selectedItemId =
                    AppConstants.TabScreen.getInstance(tabs[index].screen).value
            }
            return
        }
        AppUtils.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
    }

    /**
     * SUCCESS turns the string data into an access code with toInt, which needs a decimal integer.
     * On ERROR, 400 shows the message, 404 reopens the batch dialog prefilled with the data, and
     * any other code shows the message and returns to the home tab.
     */
    private fun handleBatchCodeResource(activity: StudentHomeActivity, resource : ApiResource<*>){
        when (resource.status) {
            ResourceStatus.LOADING -> activity.showLoading()
            ResourceStatus.SUCCESS -> {
                activity.hideLoading()
                (resource.data as String?)?.let {
                    activity.handleBatchCodeResult(it.toInt())
                }
            }
            ResourceStatus.ERROR -> {
                activity.hideLoading()
                // Errors that are not ApiErrorException, or that carry no HTTP details, end
                // silently after the loading view is hidden.
                val error = resource.error as ApiErrorException? ?: return
                val apiError = error.retrofitException ?: return
                when (apiError.code) {
                    400 -> activity.showError(apiError.errorMessage)
                    404 -> activity.showBatchCodeDialog(resource.data as String? ?: return)
                    else -> {
                        activity.showError(apiError.errorMessage)
                        activity.screenName = "SCREEN_HOME"
                        activity.scrollToTargetTab()
                    }
                }

            }
            else ->{}
        }
    }

    /**
     * Access 0 opens the batch details. Any other value, for example 1, sends the user to the home
     * tab instead.
     */
    private fun handleBatchCodeResult(courseAccess: Int) {
        if (courseAccess == 0) {
            openBatchDetails()
        } else {
            screenName = "SCREEN_HOME"
            scrollToTargetTab()
        }
    }

    /**
     * Each observer is a property that hands the activity and the resource to a handler method.
     */
    private val batchCodeResultObserver = Observer<ApiResource<*>> {
        handleBatchCodeResource(this,it)
    }

    /**
     * Shows the batch code input, optionally prefilled, with cancel and OK buttons.
     */
    fun showBatchCodeDialog(code: String?){
        val dialog = EditTextDialogFragment.newInstance(
            getString(R.string.enter_batch_code),
            getString(R.string.cancel),
            getString(R.string.ok),
            getString(R.string.fragment_overview_id_tv_batch_code_text),
            false,
            code
        )
        dialog.setListener(BatchCodeListener(dialog, this))
        dialog.show(supportFragmentManager, EditTextDialogFragment.TAG)
    }

    /**
     * Holds the dialog so it can clear and dismiss it, and the activity so it can hide the
     * keyboard and reach the view model.
     */
    private inner class BatchCodeListener(private val dialog: EditTextDialogFragment, private val activity: StudentHomeActivity) : DialogTextListener {
        override fun onNegativeClick(text: String) {
            // The input is cleared before dismissing so a reused dialog does not keep the old
            // text.
            dialog.setInputText("")
            dialog.dismiss()
        }

        /**
         * Empty input is ignored and the dialog stays open. Otherwise the code is lowercased in
         * the default locale, for example "AbC12" becomes "abc12", before joinBatch.
         */
        override fun onPositiveClick(text: String) {
            if (text.isNotEmpty()) {
                dialog.setInputText("")
                activity.hideKeyboard()
                activity.studentHomeViewModel.joinBatch(text.lowercase(Locale.getDefault()))
                dialog.dismiss()
            }
        }
    }

    private val paymentResultObserver = Observer<ApiResource<*>> {
        handlePaymentResource(this,it)
    }

    /**
     * Gateway list result: success goes to handleGatewayPayload. Error opens the fallback first,
     * then toasts the server message when there is one.
     */
    private fun handlePaymentResource(activity: StudentHomeActivity, resource: ApiResource<*>){
        when (resource.status) {
            ResourceStatus.LOADING -> activity.showLoading()
            ResourceStatus.SUCCESS -> {
                activity.hideLoading()
                activity.handleGatewayPayload(resource.data as GatewaysPayloadData?)
            }
            ResourceStatus.ERROR -> {
                activity.hideLoading()
                activity.openFallbackDeeplink()
                val error = resource.error as? ApiErrorException ?: return
                error.retrofitException?.run { activity.showToast(errorMessage) }
            }
            else ->{}
        }
    }

    private val couponResultObserver = Observer<ApiResource<*>> {
        handleCouponResource(this,it)
    }

    /**
     * A success that carries errors shows the first error's message when valid and falls back. A
     * clean success keeps the redemptionId and fetches gateways with the stored payment deeplink.
     */
    private fun handleCouponResource(activity: StudentHomeActivity, resource: ApiResource<*>){
        when (resource.status) {
            ResourceStatus.LOADING -> activity.showLoading()
            ResourceStatus.SUCCESS -> {
                activity.hideLoading()
                val errors = (resource.data as CourseCouponApplyModel?)?.errors
                if (errors != null) {
                    if (ViewUtils.isValidString(errors[0].message)) {
                        activity.showToast(errors[0].message)
                    }
                    activity.openFallbackDeeplink()
                } else {
                    activity.redemptionId = (resource.data as CourseCouponApplyModel?)?.data?.redemptionId
                    activity.getHomeViewModel().fetchPaymentGateways(activity.paymentDeeplink)
                }
            }
            ResourceStatus.ERROR -> {
                activity.hideLoading()
                activity.openFallbackDeeplink()
                val error = resource.error as? ApiErrorException ?: return
                error.retrofitException?.run { activity.showToast(errorMessage) }
            }
            else ->{}
        }
    }

    private val cartResultObserver = Observer<ApiResource<*>> {
        handleCartResource(this,it)
    }

    /**
     * The cart is stored and any applied coupon removed. The two gateways that return a deeplink
     * open it with the user type. The listed gateway and any unknown code go to the in-app pay
     * activity.
     */
    private fun handleCartResource(activity: StudentHomeActivity, resource : ApiResource<*>){
        when (resource.status) {
                    ResourceStatus.LOADING -> activity.showLoading()
                    ResourceStatus.SUCCESS -> {
                        activity.hideLoading()
                        activity.cart = resource.data as DataCart?
                        activity.clearCouponState()
                        val gatewayCode = activity.cart?.gatewayCode
                        when {
                            gatewayCode == AppConstants.PaymentGateway.RAZORPAY.value -> activity.openPaymentGateway(activity.cart)
                            gatewayCode == AppConstants.PaymentGateway.TAZAPAY.value -> {
                                activity.cart?.deepLink?.let {
                                    DeepLinkHelper.openDeeplink(activity, it, activity.getHomeViewModel().userDetails.type)
                                }
                            }
                            gatewayCode == AppConstants.PaymentGateway.RAPIDPAY.value -> {
                                activity.cart?.deepLink?.let {
                                    DeepLinkHelper.openDeeplink(activity, it, activity.getHomeViewModel().userDetails.type)
                                }
                            }
                            else -> activity.openPaymentGateway(activity.cart)
                        }
                    }
                    // An HTTP 400 opens the fallback, which also clears the coupon. Other codes
                    // toast the message and clear the coupon.
                    ResourceStatus.ERROR -> {
                        activity.hideLoading()
                        val error = resource.error as? ApiErrorException ?: return
                        error.retrofitException?.run {
                            if (code == 400) {
                                activity.openFallbackDeeplink()
                            } else {
                                activity.showToast(errorMessage)
                                activity.clearCouponState()
                            }
                        }
                    }
                    else ->{}
                }
    }
    private val couponRemoveResultObserver = Observer<ApiResource<*>> {
        handleCouponRemoveResource(this,it)
    }
    /**
     * There is no LOADING branch, so a coupon removal starts no loading view; both results hide
     * one anyway.
     */
    private fun handleCouponRemoveResource(activity: StudentHomeActivity, resource : ApiResource<*>){
        when (resource.status) {
                    ResourceStatus.SUCCESS -> {
                        activity.hideLoading()
                    }
                    ResourceStatus.ERROR -> {
                        activity.hideLoading()
                        val error = resource.error as? ApiErrorException ?: return
                        error.retrofitException?.run { activity.showToast(errorMessage) }
                    }
                    else ->{}
                }
    }

    /**
     * Clears any applied coupon first, then opens the card's own deeplink when one is stored.
     */
    fun openFallbackDeeplink(){
        clearCouponState()
        cardDeeplink?.let {
            DeepLinkHelper.openDeeplink(this, it, null)
        }
    }

    /**
     * Removal runs only when both the card's coupon and the checkout deeplink's coupon are valid
     * strings; the deeplink's code is the one removed.
     */
    fun clearCouponState(){
        if(ViewUtils.isValidString(courseCard?.couponCode) && ViewUtils.isValidString(paymentCouponCode)) getHomeViewModel().removeCoupon(paymentCouponCode)
    }

    /**
     * Passes the course card, redemption id and cart gateway data as extras. Null course id or
     * timeout values arrive as the text "null", because Kotlin's toString on null returns that.
     */
    fun openPaymentGateway(cart: DataCart?) {
        val intent = Intent(this, CommonOnlinePayActivity::class.java)
            .putExtra("PARAM_AMOUNT", courseCard?.currentAmount)
            .putExtra("PARAM_ID", cart?.orderId)
            .putExtra("PARAM_ID_LABEL", "orderId")
            .putExtra("PARAM_IS_COUPON_APPLIED", courseCard?.isCouponApplied)
            .putExtra("PARAM_COUPON_CODE", courseCard?.couponCode)
            .putExtra("PARAM_REDEMPTION_ID", redemptionId)
            .putExtra("PARAM_COURSE_ID", courseCard?.courseList?.get(0).toString())
            .putExtra("PARAM_COURSE_NAME", courseCard?.courseName)
            .putExtra("PARAM_GATEWAY_ORDER_ID", cart?.gatewayOrderId)
            .putExtra("PARAM_GATEWAY_KEY", cart?.gatewayKey)
            .putExtra("PARAM_GATEWAY_NOTES", cart?.gatewayNotes)
            .putExtra("PARAM_PREFILL_DATA", cart?.prefillData)
            .putExtra("PARAM_GATEWAY_CONFIG", cart?.gatewayConfig)
            .putExtra("PARAM_TIMEOUT", cart?.gatewayTimeout.toString())
        // The outcome comes back to paymentResultLauncher.
        paymentResultLauncher.launch(intent)
    }

    private val baseResponseObserver = Observer<ApiResource<*>> {
        handleBaseResponse(this,it)
    }

    /**
     * A successful dismissal clears the pending flag, shows any server message as a toast, and
     * hides the sticky card; other states are ignored.
     */
    private fun handleBaseResponse(activity: StudentHomeActivity, resource: ApiResource<*>){
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                activity.isPaymentPending = false
                if(ViewUtils.isValidString((resource.data as BaseResponseModel?)?.message)){
                    activity.showToast((resource.data as BaseResponseModel?)?.message)
                }
                activity.binding.layoutStickyCard.clStickyCard.visibility = View.GONE
            }
            else ->{}
        }
    }

    private val dynamicCardResultObserver = Observer<ApiResource<*>> {
        handleDynamicCardResource(this,it)
    }

    /**
     * Every result first hides the card and clears the pending flag; a success with card data then
     * shows the new card.
     */
    private fun handleDynamicCardResource(activity: StudentHomeActivity, resource: ApiResource<*>){
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                activity.binding.layoutStickyCard.clStickyCard.visibility = View.GONE
                activity.isPaymentPending = false
                if ((resource.data as DynamicCardCommonResponseModel?)?.data != null) {
                    activity.showStickyCard((resource.data as DynamicCardCommonResponseModel).data)
                }
            }
            ResourceStatus.ERROR -> {
                activity.binding.layoutStickyCard.clStickyCard.visibility = View.GONE
                activity.isPaymentPending = false
            }
            else ->{}
        }
    }

    /**
     * Only a card with content is shown. The course card is parsed from cta2's deeplink paramFour,
     * and the title fills in a missing course name. A parse failure is only printed, so the card
     * still shows. Buy Now is visible whenever cta is set and is styled from cta2. Clicks go to
     * the companion handlers.
     */
    fun showStickyCard(model: DynamicCardCommonDataModel?) {
        if (model != null) {
            val card = model.card
            if (card != null) {
                try {
                    val gson = Gson()
                    val paramFour = card.cta2?.deeplink?.paramFour
                    courseCard = gson.fromJson(paramFour, RecentCourseInfoCardModel::class.java)
                    if (courseCard?.courseName.isNullOrEmpty()) {
                        courseCard?.courseName = card.title
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Set before the card is shown so page changes keep it visible until it is
                // dismissed or paid.
                isPaymentPending = true
                val stickyCard = binding.layoutStickyCard
                stickyCard.clStickyCard.visibility = View.VISIBLE
                stickyCard.clStickyCard.alpha = 0.97F
                // The background falls back to "#E5E5E5" when the model's color is missing.
                ViewHelper.setBackgroundColor(stickyCard.clStickyCard, model.bgColor, "#E5E5E5")
                stickyCard.tvCourseName.text = card.title
                ViewHelper.setTextColor(stickyCard.tvCourseName, card.titleColor, ViewHelper.getColor(this, R.color.white))
                ViewHelper.loadImage(stickyCard.ivCourseImage, card.imageUrl, R.drawable.course_placeholder)
                card.emblem1?.let { emblem ->
                    stickyCard.tvEmblem.text = emblem.text
                    ViewHelper.setTextColor(stickyCard.tvEmblem, emblem.color, ViewHelper.getColor(this, R.color.color_3C4852))
                }
                stickyCard.tvBuyNow.visibility = ViewUtils.getVisibility(card.cta != null)
                card.cta2?.let { cta2 ->
                    stickyCard.tvBuyNow.text = cta2.text
                    ViewHelper.setTextColor(stickyCard.tvBuyNow, cta2.color, ViewHelper.getColor(this, R.color.white))
                    ViewHelper.setBackgroundTint(
                        AppUtils.getDrawable(R.drawable.shape_rectangle_filled_primary_r4, this),
                        stickyCard.tvBuyNow,
                        cta2.bgColor,
                        ViewHelper.getColor(this, R.color.colorPrimary)
                    )
                }
                stickyCard.tvBuyNow.setOnClickListener { onStickyCardBuyNowClick(card, this, it) }
                stickyCard.clStickyCard.setOnClickListener { onStickyCardClick(card, this, it) }
                stickyCard.ivClose.setOnClickListener { onStickyCardClose(this, it) }
            }
        }
    }

    /**
     * Builds course properties for a sticky card event. course_id is added only for a non-empty
     * course list and coupon_code only when a coupon is applied. Missing values are sent as the
     * text "null". Failures are logged.
     */
    fun trackStickyCardEvent(eventName: String) {
        try {
            val properties = HashMap<String, Any>()
            if (ViewUtils.greaterThan(courseCard?.courseList?.size, 0)) {
                properties["course_id"] = courseCard?.courseList?.get(0).toString()
            }
            properties["course_name"] = courseCard?.courseName.toString()
            properties["course_price"] = courseCard?.currentAmount.toString()
            properties["has_coupon"] = ViewUtils.isTrue(courseCard?.isCouponApplied).toString()
            if (ViewUtils.isTrue(courseCard?.isCouponApplied)) {
                properties["coupon_code"] = courseCard?.couponCode.toString()
            }
            properties["is_installment"] = ViewUtils.isTrue(courseCard?.installmentId).toString()
            properties["screen_name"] = "sticky_card"
            CustomEventTracker.trackEvent(eventName, properties, this)
        } catch (ex: Exception) {
            AppUtils.logException(ex)
        }
    }

    private val feedbackResultObserver = Observer<ApiResource<*>> {
        handleFeedbackResource(this,it)
    }

    /**
     * Only success matters; it opens feedback when the application still marks it pending.
     */
    private fun handleFeedbackResource(activity: StudentHomeActivity, resource: ApiResource<*>){
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                activity.openFeedbackIfPending()
            }
            else ->{}
        }
    }

    private val bottomTabsResultObserver = Observer<ApiResource<*>> {
        handleBottomTabsResource(this,it)
    }

    /**
     * On success, takes the tab list and keeps at most the first five. For example, seven tabs are
     * cut to indexes 0 to 4 and copied into a new ArrayList, since subList is only a view. Missing
     * tab data returns after the loading view is hidden.
     */
    private fun handleBottomTabsResource(activity: StudentHomeActivity, resource: ApiResource<*>){
        when (resource.status) {
            ResourceStatus.LOADING -> activity.showLoading()
            ResourceStatus.SUCCESS -> {
                activity.hideLoading()
                val tabs = (resource.data as BottomTabsResponse?)?.data?.tabs ?: return
                if (ViewUtils.greaterThan(tabs.size,5)) {
                    val newTabs = ArrayList(tabs.subList(0,5))
                    activity.setupBottomTabs(
                        newTabs,
                        (resource.data as BottomTabsResponse).data?.subscription
                    )
                } else {
                    activity.setupBottomTabs(tabs, (resource.data as BottomTabsResponse).data?.subscription)
                }
            }
            ResourceStatus.ERROR -> activity.hideLoading()
            else ->{}
        }
    }

    /**
     * A coupon on the card with no redemption id means the apply failed, so it falls back.
     * Otherwise a showModal response lets the user pick a method through the sheet, which calls
     * onPaymentMethodSelected, and any other response checks out with the default gateway.
     */
    fun handleGatewayPayload(data: GatewaysPayloadData?) {
        if (ViewUtils.isValidString(courseCard?.couponCode) && redemptionId.isNullOrEmpty()) {
            openFallbackDeeplink()
        } else {
            if(ViewUtils.isTrue(data?.response?.showModal)){
                PaymentMethodBottomSheet(this, data?.response?.methods)
                    .show(supportFragmentManager, "PaymentMethodBottomSheet")
            }else{
                startPaymentCheckout(data?.response?.defaultGatewayCode, null)
            }
        }
    }

    private val categoryFlagObserver = Observer<Boolean> {
        onCategoryFlagChanged(this,it)
    }

    /**
     * Only an explicit true opens the category screen; false or null do nothing.
     */
    private fun onCategoryFlagChanged(activity: StudentHomeActivity, openCategory: Boolean?) {
        if(openCategory == true){
            openCategoryActivity()
        }
    }

    /**
     * Like feedback, the application flag is cleared before starting so the screen opens once.
     */
    fun openCategoryActivity() {
        if((application as ValmeraApplication).isCategoryPending) {
            (application as ValmeraApplication).isCategoryPending = false
            startActivity(Intent(activityContext, CategoryActivity::class.java).putExtra("IS_FROM_STUDENT", true))
        }
    }

    private val toolbarItemsObserver = Observer<ResultEvent<*>> {
        onToolbarItemsReceived(this,it)
    }

    /**
     * Only successful events are passed on, with the data cast to a toolbar item list.
     */
    private fun onToolbarItemsReceived(activity: StudentHomeActivity, response: ResultEvent<*>) {
        if (response.isSuccess) {
            onToolbarItems(response.data as ArrayList<ToolbarItem>?)
        }
    }

    private val appSharingObserver = Observer<ResultEvent<*>> {
        onAppSharingReceived(this,it)
    }


    /**
     * Only successful events open the sharing dialog.
     */
    private fun onAppSharingReceived(activity: StudentHomeActivity, response: ResultEvent<*>) {
        if (response.isSuccess) {
            showAppSharingDialog(response.data as AppSharingData?)
        }
    }

    /**
     * Marks the sharing data with an analytics source taken from its own eventSource, then shows
     * the dialog with this activity as the listener.
     */
    fun showAppSharingDialog(appSharingData: AppSharingData?) {
        appSharingData?.run {
            analyticsEventData = AnalyticsEventData(eventSource, null)
            AppSharingDialog.create(
                this@StudentHomeActivity,
                appSharingData,
                this@StudentHomeActivity
            ).show()
        }
    }

    /**
     * Only the exact "visited_store" value logs the event.
     */
    fun logStoreVisit(visitStore : String?) {
        if(visitStore == "visited_store") FirebaseEventManager.logEvent(this, "visited_store", null)
    }

    /**
     * A null URL leaves the current icon. The icon loads as a bitmap sized to 48 pixels and is set
     * on the menu item with this id, if the item still exists. A failed load retries once with the
     * http scheme and no size override.
     */
    fun loadTabIcon(url: String?, id: Int) {
        if (url == null) {
            return
        }
        Glide.with(baseContext).applyDefaultRequestOptions(RequestOptions().override(48)).asBitmap().load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    binding.bottomView.menu.findItem(id)?.icon = BitmapDrawable(resources, resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // Retry the icon over http when the https load fails
                    Glide.with(baseContext).asBitmap().load(url.replace("https://", "http://"))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                binding.bottomView.menu.findItem(id)?.icon = BitmapDrawable(resources, resource)
                            }
                        })
                }
            })
    }

    /**
     * The tab's position in bottomTabs is used as its menu index. It is called while the menu is
     * being built, right after that tab's item is added, and it shows a green badge.
     */
    private fun highlightTab(tab: BottomTabs) {
        val index = bottomTabs?.indexOf(tab)
        val menu = binding.bottomView.menu
        if (index == null) {
            return
        }
        val badge = binding.bottomView.getOrCreateBadge(menu.getItem(index).itemId)
        badge.setVisible(true)
        badge.setBackgroundColor(Color.GREEN)
    }

    /**
     * index is a menu position. The badge is created on first use, and its color is reset to green
     * each time.
     */
    fun showTabBadge(index: Int, visible: Boolean) {
        val itemId = binding.bottomView.menu.getItem(index).itemId
        binding.bottomView.getOrCreateBadge(itemId).setVisible(visible)
        binding.bottomView.getOrCreateBadge(itemId).setBackgroundColor(Color.GREEN)
    }

    /**
     * Click handlers get the activity as a parameter, so the listeners set in showStickyCard pass
     * it in.
     */
    companion object {
        /**
         * When cta2 has a deeplink, Buy Now starts the payment flow and keeps cta's deeplink as
         * the fallback. Otherwise it opens cta's deeplink as the course overview.
         */
        fun onStickyCardBuyNowClick(cardData: CardResponseModel, activity: StudentHomeActivity, v: View) {
            val targetDeepLink = cardData.cta2?.deeplink
            if (targetDeepLink != null) {
                activity.trackStickyCardEvent("course_sticky_card_buy_now_click")
                activity.onDeeplinkReceived(cardData.cta?.deeplink, targetDeepLink)
            } else {
                cardData.cta?.deeplink?.let {
                    activity.trackStickyCardEvent("course_overview_sticky_card")
                    DeepLinkHelper.openDeeplink(activity, it, null)
                }
            }
        }

        /**
         * A tap on the card body opens only cta's deeplink; cta2 is never used here.
         */
        fun onStickyCardClick(cardData: CardResponseModel, activity: StudentHomeActivity, v: View) {
            cardData.cta?.deeplink?.let {
                activity.trackStickyCardEvent("course_overview_sticky_card")
                DeepLinkHelper.openDeeplink(activity, it, null)
            }
        }

        /**
         * Dismissal goes through the view model, and its result reaches baseResponseObserver,
         * which hides the card.
         */
        fun onStickyCardClose(activity: StudentHomeActivity, v: View) {
            activity.studentHomeViewModel.dismissStickyCard()
        }

    }

}

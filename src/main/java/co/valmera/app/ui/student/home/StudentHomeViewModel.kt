/*
 * Holds one LiveData per home request and sets it from RxJava calls. Most calls go through
 * ApiResource.load, which reports each state to the given callback. loadHomeData instead chains a
 * user and organisation sync before the home state, observes on the main thread and spreads the
 * state over several LiveData and application flags. Every subscription goes into one
 * CompositeDisposable that onCleared clears, so answers that arrive afterwards are dropped.
 * joinBatch and checkBatchAccess both write batchAccessLiveData.
 */
package co.valmera.app.ui.student.home

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ValmeraApplication
import co.valmera.app.analytics.events.firebase.FirebaseEventManager
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.UserDetails
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.ui.base.ApiResource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.utils.livedata.ResultEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The student home's server calls and what they answered. */
class StudentHomeViewModel(private val context: Context, val dataManager: DataManager) : ViewModel() {

    /**
     * Calls getCurrentUser on each access; nothing is cached here.
     */
    val userDetails: UserDetails get() = dataManager.getCurrentUser()

    val bottomTabsLiveData = MutableLiveData<ApiResource<BottomTabsResponse>>()
    val openCategoryLiveData = MutableLiveData<Boolean>()
    /**
     * Gets ResultEvent(true, items) on success, and ResultEvent(false, null) when the sync or the
     * home-state call fails.
     */
    val toolbarItemsLiveData = MutableLiveData<ResultEvent<ArrayList<ToolbarItem>>>()
    val appSharingLiveData = MutableLiveData<ResultEvent<AppSharingData>>()
    /**
     * Shared by joinBatch and checkBatchAccess, so observers see the last answer of either call.
     */
    val batchAccessLiveData = MutableLiveData<ApiResource<String?>>()
    val feedbackLiveData = MutableLiveData<ApiResource<Boolean>>()
    val blockedPackagesLiveData = MutableLiveData<ArrayList<String>>()
    val stickyCardLiveData = MutableLiveData<ApiResource<DynamicCardCommonResponseModel>>()
    val stickyCardDismissLiveData = MutableLiveData<ApiResource<BaseResponseModel>>()
    val couponApplyLiveData = MutableLiveData<ApiResource<CourseCouponApplyModel>>()
    val paymentGatewaysLiveData = MutableLiveData<ApiResource<GatewaysPayloadData>>()
    val couponRemoveLiveData = MutableLiveData<ApiResource<BaseResponseModel>>()
    val cartLiveData = MutableLiveData<ApiResource<DataCart>>()

    private val disposables = CompositeDisposable()
    /**
     * Cast on each use. This throws ClassCastException if the application is not a
     * ValmeraApplication.
     */
    private val app get() = context.applicationContext as ValmeraApplication

    /**
     * Refreshes the user and organisation, then the home's state: toolbar items, the sharing
     * prompt, the pending feedback and category screens and the blocked apps; and the sticky card.
     */
    fun loadHomeData() {
        // andThen starts getHomeState only after the sync completes. A failure in either step
        // skips the state and goes to the error branch.
        disposables.add(
            dataManager.syncUserAndOrganization().andThen(dataManager.api.getHomeState())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    toolbarItemsLiveData.value = ResultEvent(true, state.toolbarItems)
                    // A null part of the state leaves its LiveData untouched, so observers keep
                    // the previous value.
                    state.appSharing?.let { appSharingLiveData.value = ResultEvent(true, it) }
                    state.blockedPackages?.let { blockedPackagesLiveData.value = it }
                    // Only true is written. A state without pending feedback leaves both the
                    // application flag and the LiveData as they were, and the same holds for the
                    // category below.
                    if (state.feedbackPending) {
                        app.isFeedbackPending = true
                        feedbackLiveData.value = ApiResource.success(true)
                    }
                    if (state.categoryPending) {
                        app.isCategoryPending = true
                        openCategoryLiveData.value = true
                    }
                }, { toolbarItemsLiveData.value = ResultEvent(false, null) })
        )
        // Subscribed right away, alongside the home-state chain, so the sticky card does not wait
        // for the sync.
        fetchStickyCard()
    }

    /**
     * Reloads only the sticky card. The sync and the home state run only through loadHomeData.
     */
    fun refreshHomeData() {
        fetchStickyCard()
    }

    fun fetchBottomTabs() {
        // Each call adds a new subscription without disposing of earlier ones.
        disposables.add(ApiResource.load(dataManager.api.getBottomTabs()) { bottomTabsLiveData.value = it })
    }

    private fun fetchStickyCard() {
        disposables.add(ApiResource.load(dataManager.api.getStickyCard()) { stickyCardLiveData.value = it })
    }

    /**
     * Falls back to an empty OrganizationDetails, so callers never get null.
     */
    fun getOrgDetails(): OrganizationDetails = dataManager.getOrganizationDetails() ?: OrganizationDetails()

    fun dismissStickyCard() {
        disposables.add(ApiResource.load(dataManager.api.dismissStickyCard()) { stickyCardDismissLiveData.value = it })
    }

    /** Joins the batch and answers its access like checkBatchAccess; an error carries the code. */
    fun joinBatch(code: String) {
        // map keeps only the response's data. setHasBatches(true) is stored before the LiveData is
        // set, so an observer reacting to success already sees that the student has batches.
        disposables.add(ApiResource.load(dataManager.api.joinBatch(mapOf("code" to code)).map { it.data }, code) {
            if (it.status == ResourceStatus.SUCCESS) dataManager.setHasBatches(true)
            batchAccessLiveData.value = it
        })
    }

    /** "0" when the student has access to the batch; an error carries the code. */
    fun checkBatchAccess(batchCode: String?) {
        // A null code is sent as an empty string, but the null itself is what ApiResource
        // receives.
        disposables.add(ApiResource.load(dataManager.api.checkBatchAccess(batchCode ?: "").map { it.data }, batchCode) {
            batchAccessLiveData.value = it
        })
    }

    fun applyCoupon(couponCode: String?, courses: List<String>?) {
        disposables.add(ApiResource.load(dataManager.api.applyCoupon(mapOf("couponCode" to couponCode, "courses" to courses))) {
            couponApplyLiveData.value = it
        })
    }

    fun removeCoupon(couponCode: String?) {
        disposables.add(ApiResource.load(dataManager.api.removeCoupon(mapOf("couponCode" to couponCode))) { couponRemoveLiveData.value = it })
    }

    /** The gateways for the checkout deeplink's payment source (paramThree). */
    fun fetchPaymentGateways(deeplink: DeeplinkModel?) {
        // A null deeplink sends a null source.
        disposables.add(ApiResource.load(dataManager.api.getPaymentGateways(deeplink?.paramThree)) { paymentGatewaysLiveData.value = it })
    }

    fun createCart(
        paymentSourceId: String?, gatewayType: String?, courseList: List<Any>?, redemptionId: String?, amount: Long?,
        couponCode: String?, isCouponApplied: Boolean?, deliveryAddressId: String?, returnUrl: String?,
        p10: Any?, p11: Any?, gatewayMethod: String?, themeColor: String?
    ) {
        // The body carries only these keys, with null values kept in the map as they are.
        val body = mapOf(
            "paymentSourceId" to paymentSourceId, "gatewayType" to gatewayType, "courseList" to courseList,
            "redemptionId" to redemptionId, "amount" to amount, "couponCode" to couponCode, "isCouponApplied" to isCouponApplied,
            "deliveryAddressId" to deliveryAddressId, "returnUrl" to returnUrl, "gatewayMethod" to gatewayMethod, "themeColor" to themeColor
        )
        disposables.add(ApiResource.load(dataManager.api.createCart(body)) { cartLiveData.value = it })
    }

    /**
     * One result per name, in the same order. This only checks permissions and never shows a
     * prompt.
     */
    fun checkPermissions(vararg permissions: String): Array<Int> =
        permissions.map { ContextCompat.checkSelfPermission(context, it) }.toTypedArray()

    fun trackFunnelEvent(eventId: String, a: String?, b: String?, c: String?, action: String?) {
        // The logged bundle carries only the action, under the key "action".
        FirebaseEventManager.logEvent(context, eventId, Bundle().apply { putString("action", action) })
    }

    override fun onCleared() {
        // Disposes every pending call, so no callback sets a LiveData after the owner is gone.
        disposables.clear()
    }
}

/*
 * Declares the backend endpoints that Retrofit turns into calls. Each returns a Single that sends
 * its request only when subscribed. Paths have no leading slash, so they are joined onto the base
 * URL set in AppModule. @Path values fill the braces after URL encoding, @Query adds a parameter,
 * and @Body maps or models become JSON through Gson. @JvmSuppressWildcards keeps Map<String, Any?>
 * free of wildcards in the signatures Retrofit reads.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.common.DataResponse
import co.valmera.app.data.model.common.ListItemsResponse
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.UserDetails
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The institute's backend. Errors arrive as ApiErrorException (see ApiErrorCallAdapterFactory). */
@JvmSuppressWildcards
interface ApiService {

    @GET("api/user/me")
    fun getCurrentUser(): Single<UserDetails>

    @GET("api/organization")
    fun getOrganization(): Single<OrganizationDetails>

    @GET("api/home/state")
    fun getHomeState(): Single<HomeState>

    @GET("api/home/tabs")
    fun getBottomTabs(): Single<BottomTabsResponse>

    /**
     * BaseFragment loads its rows through this call; a name of "home" requests api/lists/home.
     */
    @GET("api/lists/{name}")
    fun getList(@Path("name") name: String): Single<ListItemsResponse>

    @GET("api/home/sticky-card")
    fun getStickyCard(): Single<DynamicCardCommonResponseModel>

    @POST("api/home/sticky-card/dismiss")
    fun dismissStickyCard(): Single<BaseResponseModel>

    /**
     * The reply can carry an errors list and a redemption id. The map's keys become the fields of
     * the JSON object.
     */
    @POST("api/coupons/apply")
    fun applyCoupon(@Body body: Map<String, Any?>): Single<CourseCouponApplyModel>

    @POST("api/coupons/remove")
    fun removeCoupon(@Body body: Map<String, Any?>): Single<BaseResponseModel>

    /**
     * Retrofit leaves out a null sourceId, giving plain api/payments/gateways.
     */
    @GET("api/payments/gateways")
    fun getPaymentGateways(@Query("sourceId") sourceId: String?): Single<GatewaysPayloadData>

    @POST("api/payments/cart")
    fun createCart(@Body body: Map<String, Any?>): Single<DataCart>

    @GET("api/batches/{code}/access")
    fun checkBatchAccess(@Path("code") batchCode: String): Single<DataResponse<String>>

    @POST("api/batches/join")
    fun joinBatch(@Body body: Map<String, Any?>): Single<DataResponse<String>>

    @POST("api/batches/{code}/students")
    fun updateStudents(@Path("code") batchCode: String?, @Body body: Map<String, Any?>): Single<BaseResponseModel>

    /**
     * The same holds for a null surveyId, both here and in submitSurvey.
     */
    @GET("api/surveys/{id}")
    fun getSurvey(@Path("id") surveyId: String?): Single<SurveyResponseData>

    @POST("api/surveys/{id}")
    fun submitSurvey(@Path("id") surveyId: String?, @Body body: Map<String, Any?>): Single<BaseResponseModel>

    @GET("api/sms/details")
    fun getSmsDetails(): Single<SmsDetailsModel>

    @GET("api/live/details")
    fun getLiveStreamDetails(): Single<LiveStreamResponseModel>

    @POST("api/sms/recharge")
    fun rechargeSms(@Body body: Map<String, Any?>): Single<BaseResponseModel>

    @POST("api/live/recharge")
    fun rechargeLive(@Body body: Map<String, Any?>): Single<BaseResponseModel>

    /**
     * A studentId of 42 requests api/students/42/parents.
     */
    @POST("api/students/{id}/parents")
    fun addParent(@Path("id") studentId: Int, @Body body: Map<String, Any?>): Single<BaseResponseModel>

    @PUT("api/parents/{id}")
    fun updateParent(@Path("id") parentId: Int, @Body body: Map<String, Any?>): Single<BaseResponseModel>

    /**
     * The code is URL-encoded into one path segment, so "SAVE 10" is sent as SAVE%2010.
     */
    @GET("api/coupons/{code}/availability")
    fun checkCouponCode(@Path("code") code: String): Single<CouponBaseModel>

    @GET("api/courses")
    fun getCourses(): Single<ListItemsResponse>

    /**
     * Gson writes the CouponCreateModel's fields as the JSON body.
     */
    @POST("api/coupons")
    fun createCoupon(@Body coupon: CouponCreateModel): Single<BaseResponseModel>

    /**
     * Sends the same body as createCoupon, with the coupon picked by the code in the path. A null
     * code fails the same way as in updateStudents.
     */
    @PUT("api/coupons/{code}")
    fun updateCoupon(@Path("code") code: String?, @Body coupon: CouponCreateModel): Single<BaseResponseModel>

    @POST("api/content/{id}/updates")
    fun sendContentUpdate(@Path("id") contentId: String?, @Body body: Map<String, Any?>): Single<BaseResponseModel>
}

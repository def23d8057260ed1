package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.UserDetails
import core.app.main.ui.base.MvpPresenter

interface SmsRechargeMvpPresenter<V : SmsRechargeView> : MvpPresenter<V> {

    fun getDataManager(): DataManager

    fun shouldRedirectToHelpAndSupport(): Boolean

    fun getOrganizationDetails(): OrganizationDetails?

    fun getCurrentUser(): UserDetails

    fun hasRechargePermission(): Boolean

    fun fetchSmsDetails()

    fun fetchLiveStreamDetails()

    /** Tells the server a paid SMS recharge: the gateway's payment id, the amount paid in paise, the SMS bought. */
    fun rechargeSms(paymentId: String, amount: Long, units: Long)

    /** Tells the server a paid live recharge: the gateway's payment id, the amount paid in paise, the hours bought. */
    fun rechargeLive(paymentId: String, amount: Long, units: Long)
}

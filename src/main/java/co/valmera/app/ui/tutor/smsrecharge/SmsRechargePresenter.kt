/*
 * Serves the SMS and live-class recharge screen. Its plain getters pass straight to the
 * DataManager, and each server call goes through BasePresenter.call, which runs it off the main
 * thread and hands the answer or the error message to the attached view. Every failure ends in
 * showError. The two recharge calls send the same body, built by rechargeBody, and differ only in
 * endpoint and success callback.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.UserDetails
import core.app.main.ui.base.BasePresenter
import javax.inject.Inject

class SmsRechargePresenter<V : SmsRechargeView> @Inject constructor(dataManager: DataManager) :
    BasePresenter<V>(dataManager), SmsRechargeMvpPresenter<V> {

    override fun shouldRedirectToHelpAndSupport(): Boolean = getDataManager().shouldRedirectToHelpAndSupport()

    override fun getOrganizationDetails(): OrganizationDetails? = getDataManager().getOrganizationDetails()

    override fun getCurrentUser(): UserDetails = getDataManager().getCurrentUser()

    override fun hasRechargePermission(): Boolean = getDataManager().hasRechargePermission()

    override fun fetchSmsDetails() {
        // Only the response's data part reaches the view, and it may be null.
        call(getDataManager().api.getSmsDetails(), { view, message -> view.showError(message) }) { view, details ->
            view.showSmsDetails(details.data)
        }
    }

    override fun fetchLiveStreamDetails() {
        call(getDataManager().api.getLiveStreamDetails(), { view, message -> view.showError(message) }) { view, details ->
            view.showLiveStreamDetails(details)
        }
    }

    override fun rechargeSms(paymentId: String, amount: Long, units: Long) {
        call(getDataManager().api.rechargeSms(rechargeBody(paymentId, amount, units)), { view, message -> view.showError(message) }) { view, _ ->
            view.showSmsRechargeSuccess()
        }
    }

    override fun rechargeLive(paymentId: String, amount: Long, units: Long) {
        call(getDataManager().api.rechargeLive(rechargeBody(paymentId, amount, units)), { view, message -> view.showError(message) }) { view, _ ->
            view.showLiveRechargeSuccess()
        }
    }

    /**
     * The values go out as given, with no conversion. For example, paymentId "pay_1", amount 49900
     * and units 500 become {"paymentId": "pay_1", "amount": 49900, "units": 500}.
     */
    private fun rechargeBody(paymentId: String, amount: Long, units: Long): Map<String, Any?> =
        mapOf("paymentId" to paymentId, "amount" to amount, "units" to units)
}

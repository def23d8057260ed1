package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel

/** The SMS and live-class recharge screen. */
interface SmsRechargeView {

    fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?)

    fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel)

    fun showLiveRechargeSuccess()

    fun showSmsRechargeSuccess()

    /** A failed server call; BaseActivity shows the message. */
    fun showError(message: String?)
}

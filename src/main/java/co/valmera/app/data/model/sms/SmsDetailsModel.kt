package co.valmera.app.data.model.sms

class SmsDetailsModel(val data: SmsDetailsData? = null) {
    /** perSmsCost is in paise; tax is a percentage. */
    class SmsDetailsData(
        val minimumSMS: Int = 0,
        val perSmsCost: Float = 0f,
        val tax: Float? = null,
        val smsLeft: Long = 0,
        val text: String? = null
    )
}

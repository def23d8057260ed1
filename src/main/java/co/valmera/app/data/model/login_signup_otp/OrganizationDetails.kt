/*
 * An organisation's settings as DataManager stores them. They cover the help-and-support deeplink
 * and redirect flag, the mobile regex, country, currency symbol and theme colour. The screen-cast
 * and USB-debugging restrictions are integer flags; saveUserInfoType defaults to 1.
 */
package co.valmera.app.data.model.login_signup_otp

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

class OrganizationDetails(
    val id: Int = 0,
    val name: String? = null,
    val helpAndSupport: HelpAndSupport? = null,
    val redirectToHelpAndSupport: Boolean? = null,
    val mobileRegex: String? = null,
    val countryISO: String? = null,
    val saveUserInfoType: Int = 1,
    val currencySymbol: String? = null,
    val themeColor: String? = null,
    val restrictScreenCast: Int? = null,
    val restrictUsbDebugging: Int? = null
) {
    class HelpAndSupport(val deeplink: DeeplinkModel? = null)
}

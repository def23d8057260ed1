/*
 * Tests the recharge screen in its two modes, chosen by the "live" extra: SMS units or live hours.
 * Preset buttons add units, the price includes GST when the server sends a tax, and paying starts
 * CommonOnlinePayActivity for a result. payFor runs that checkout as paid and feeds its answer
 * back, after which the screen posts the recharge. That recharge is checked on the server's sms or
 * live state.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import co.valmera.app.AppTest
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.utils.AppConstants
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SmsRechargeActivityTest : AppTest() {

    private fun open(live: Boolean) =
        Robolectric.buildActivity(SmsRechargeActivity::class.java, Intent(app, SmsRechargeActivity::class.java).putExtra("live", live)).setup().get()

    /** Runs the started checkout through the payment stand-in, paid, and hands its answer back. */
    private fun payFor(activity: SmsRechargeActivity): Intent {
        // This reads the checkout intent and its request code, and removes it from Robolectric's
        // queue.
        val started = shadowOf(activity).nextStartedActivityForResult
        // The checkout reads and clears the paid flag in onCreate, so payNext must come first and
        // covers only one checkout.
        CommonOnlinePayActivity.payNext()
        // create() is enough because the checkout sets its result and finishes inside onCreate.
        val pay = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, started.intent).create().get()
        // This delivers the checkout's result to the screen's onActivityResult as if the checkout
        // had returned.
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        return started.intent
    }

    @Test
    fun paidSmsRechargeAddsTheUnitsOnTheServer() {
        signInTutor()
        val activity = open(live = false)
        // The SMS count shows the server's smsLeft of 500. The 5x button reads "+ 500", five times
        // the 100-SMS step.
        assertEquals("500", activity.tv_sms_left.text.toString())
        assertEquals("+ 500", activity.tv_min_sms_5x.text.toString())

        activity.tv_min_sms.performClick()
        // 100 SMS at 25 paise: 25.00 and 18% GST 4.50.
        assertEquals("29.50", activity.tv_price.text.toString())
        assertEquals("Pay ₹ 29.50", activity.btn_pay.text.toString())

        activity.btn_pay.performClick()
        val checkout = payFor(activity)
        // The price of 29.50 rupees is sent to the checkout as 2950 paise.
        assertEquals(2950L, checkout.getLongExtra("PARAM_AMOUNT", 0))
        // The recharge route refuses an empty paymentId and otherwise adds the units, so smsLeft
        // goes from 500 to 600.
        assertEquals(600, server.state.getAsJsonObject("sms").get("smsLeft").asInt)
        assertEquals("SMS recharged", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun liveRechargeBelowItsMinimumIsRefusedAndAtItPays() {
        signInTutor()
        // The minimum is the negative credits plus the minimum live: 10 + 10.
        server.state.getAsJsonObject("live").addProperty("negativeCredits", 10)
        val activity = open(live = true)
        // The live-details route formats hoursLeft as "N hrs", so "4 hrs" means 4 hours left.
        assertEquals("4 hrs", activity.tv_sms_left.text.toString())

        activity.tv_min_sms.performClick()
        activity.btn_pay.performClick()
        // One tap adds 10 hours, below the minimum of 20, so a toast shows and no checkout starts.
        assertEquals("Minimum recharge should be of 20", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // The second tap brings the total to 20 hours, which meets the minimum.
        activity.tv_min_sms.performClick()
        activity.btn_pay.performClick()
        // 20 hours at 12.50: 250.00 and 18% GST 45.00, in paise.
        assertEquals(29500L, payFor(activity).getLongExtra("PARAM_AMOUNT", 0))
        // The server adds the 20 paid hours to the 4 already left, giving 24.
        assertEquals(24, server.state.getAsJsonObject("live").get("hoursLeft").asInt)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun liveButtonsWaitForTheDetailsAndNoTaxAddsNone() {
        signInTutor()
        // Without a tax in the live details, no GST is added to the price.
        server.state.getAsJsonObject("live").remove("tax")
        val answer = TestScheduler()
        // All IO-scheduler work waits on this clock, so the live details stay unanswered until
        // triggerActions. Until then every preset, clear and pay tap is ignored.
        RxJavaPlugins.setIoSchedulerHandler { answer }
        val activity = open(live = true)
        listOf(activity.tv_min_sms, activity.tv_min_sms_2x, activity.tv_min_sms_5x, activity.tv_clear, activity.btn_pay).forEach { it.performClick() }
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        answer.triggerActions()
        // 2x gives 20 hours at 12.50, which is 250.00 with no GST, sent as 25000 paise.
        activity.tv_min_sms_2x.performClick()
        assertEquals("Pay ₹ 250.00", activity.btn_pay.text.toString())
        activity.btn_pay.performClick()
        assertEquals(25000L, shadowOf(activity).nextStartedActivityForResult.intent.getLongExtra("PARAM_AMOUNT", 0))
    }

    @Test
    fun screenClosesWithoutPermissionOrWhenSentToHelp() {
        // This account signs in with a different token and user id 301. On open the screen shows
        // the no-permission toast and finishes at once.
        signIn("assistant-token", 301, AppConstants.UserType.TUTOR)
        val refused = open(live = false)
        assertEquals("You don't have permission to recharge", ShadowToast.getTextOfLatestToast())
        assertTrue(refused.isFinishing)

        // With redirectToHelpAndSupport set, the screen opens the organisation's help URL and
        // finishes instead of offering a recharge.
        server.state.getAsJsonObject("organization").addProperty("redirectToHelpAndSupport", true)
        signInTutor()
        val redirected = open(live = false)
        assertEquals("https://help.example.com/valmera", shadowOf(redirected).nextStartedActivity.dataString)
        assertTrue(redirected.isFinishing)
    }
}

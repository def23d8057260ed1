/*
 * Robolectric tests of the sticky course card on StudentHomeActivity: buying through it, with the
 * payment result fed back by hand, and closing it. checkout drives the card, the
 * PaymentMethodBottomSheet and CommonOnlinePayActivity in that order. It returns the activity the
 * home screen starts afterwards, whose URL the tests check.
 */
package co.valmera.app.ui.student.home

import android.content.Intent
import android.view.View
import android.widget.ListView
import co.valmera.app.AppTest
import co.valmera.app.ui.common.home.payment.PaymentMethodBottomSheet
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StudentHomeCheckoutTest : AppTest() {

    private fun openHome(): StudentHomeActivity {
        signInStudent()
        return Robolectric.buildActivity(StudentHomeActivity::class.java).setup().get().also { idle() }
    }

    /** Buy now on the sticky card: the coupon is applied, then the checkout stand-in answers. */
    private fun checkout(activity: StudentHomeActivity, paid: Boolean): Intent {
        val card = activity.binding.layoutStickyCard
        assertEquals(View.VISIBLE, card.clStickyCard.visibility)
        assertEquals("JEE Physics Crash Course", card.tvCourseName.text.toString())
        assertEquals("Buy now", card.tvBuyNow.text.toString())
        card.tvBuyNow.performClick()
        idle()
        // The card's coupon is redeemed before the gateways are asked for; showModal lets the student pick.
        val sheet = activity.supportFragmentManager.findFragmentByTag("PaymentMethodBottomSheet") as PaymentMethodBottomSheet
        val methods = sheet.view as ListView
        // Row 1 of the sheet's list is the card method, as the stored gatewayMethod CARD shows.
        methods.performItemClick(methods, 1, 1)
        idle()
        // The request the server stored for the first cart.
        val cart = server.state.getAsJsonArray("carts")[0].asJsonObject.getAsJsonObject("request")
        assertEquals("CARD", cart.get("gatewayMethod").asString)
        assertEquals(499900L, cart.get("amount").asLong)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CommonOnlinePayActivity::class.java.name, started.intent.component!!.className)
        // payNext is called only in the paid case, before the pay activity is created.
        if (paid) CommonOnlinePayActivity.payNext()
        // Only create runs; the pay activity's result is then handed to the home screen by
        // receiveResult.
        val pay = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, started.intent).create().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        idle()
        // The activity started after the payment result, which opens the complete or error URL.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun paidCheckoutOpensTheCompleteUrlAndHidesTheCard() {
        val activity = openHome()
        val opened = checkout(activity, paid = true)
        val orderId = server.state.getAsJsonArray("carts")[0].asJsonObject.get("orderId").asString
        // Only the start of the URL is compared, up to the gatewayPaymentId prefix.
        assertTrue(opened.dataString!!.startsWith("https://pay.example.com/status?orderId=$orderId&gatewayPaymentId=pay_stand_in_"))
        // A paid checkout hides the card.
        assertEquals(View.GONE, activity.binding.layoutStickyCard.clStickyCard.visibility)
    }

    @Test
    fun unpaidCheckoutOpensTheErrorUrl() {
        val activity = openHome()
        val opened = checkout(activity, paid = false)
        assertEquals("https://pay.example.com/failed?orderId=${server.state.getAsJsonArray("carts")[0].asJsonObject.get("orderId").asString}", opened.dataString)
    }

    @Test
    fun closingTheCardDismissesItOnTheServer() {
        val activity = openHome()
        activity.binding.layoutStickyCard.ivClose.performClick()
        idle()
        // Closing marks the card dismissed in the server's home state and hides it.
        assertTrue(server.state.getAsJsonObject("home").get("stickyCardDismissed").asBoolean)
        assertEquals(View.GONE, activity.binding.layoutStickyCard.clStickyCard.visibility)
    }
}

/*
 * Tests the tutor coupon flow across three screens. CreateCoupon holds the form, its validation
 * and an availability check that waits for typing to stop. CouponCourseDetails picks courses and
 * saves. CouponHelp expands and collapses help steps. The editor's main button starts the course
 * screen, which the tests build from that exact started intent, and that screen performs the save,
 * checked on the server's coupon list. RxJava's computation scheduler is replaced by a
 * TestScheduler, so the availability check runs only when triggerActions is called.
 */
package co.valmera.app.ui.tutor.couponManagement

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import co.valmera.app.AppTest
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.coupon_course_details.*
import kotlinx.android.synthetic.main.coupon_creation.*
import kotlinx.android.synthetic.main.coupon_help.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CouponTest : AppTest() {

    /** The code check waits for typing to stop (debounce); this clock says when it has. */
    private val typingStopped = TestScheduler()

    /**
     * The server's coupons in insertion order, so last() is the newest.
     */
    private fun coupons() = server.state.getAsJsonArray("coupons").map { it.asJsonObject }

    /**
     * The scheduler handler is installed before the activity is built, so Rx work it schedules on
     * the computation scheduler uses the test clock. Boolean extras go in as booleans and every
     * other value is cast to String, so any other type throws. The bundle's discount of 10 is what
     * the saved coupon reads back.
     */
    private fun editor(vararg extras: Pair<String, Any>): CreateCoupon {
        RxJavaPlugins.setComputationSchedulerHandler { typingStopped }
        val intent = Intent(app, CreateCoupon::class.java).putExtra("PARAM_COUPON_BUNDLE", "{\"discount\":10}")
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Robolectric.buildActivity(CreateCoupon::class.java, intent).setup().get()
    }

    /**
     * Building the course screen from the intent the editor started passes along every extra the
     * editor set.
     */
    private fun courseDetails(started: Intent): CouponCourseDetails =
        Robolectric.buildActivity(CouponCourseDetails::class.java, started).setup().get()

    @Test
    fun createWithTakenThenFreeCodeSavesCouponWithTickedCourses() {
        signInTutor()
        val screen = editor()
        // The first click is on an empty form, so the name error and the compulsory-fields toast
        // must both appear.
        screen.button.performClick()
        assertEquals(View.VISIBLE, screen.couponNameError.visibility)
        assertEquals(app.getString(R.string.enter_all_compulsory_fields), ShadowToast.getTextOfLatestToast())
        // Unlimited per student is no number to check while the name is still missing.
        screen.chk_coupon_unlimited.isChecked = true
        screen.chk_per_student.isChecked = true
        screen.button.performClick()
        assertEquals(View.GONE, screen.editStudentMaximumError.visibility)
        screen.chk_coupon_unlimited.isChecked = false

        // The info icon opens a dialog titled with the coupon selection type, and tvDone closes
        // it.
        screen.ivCourseSelectionInfo.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.coupon_selection_type), sheet.findViewById<TextView>(R.id.tvTitle).text)
        sheet.findViewById<View>(R.id.tvDone).performClick()

        screen.couponName.setText("Diwali offer")
        screen.couponCode.setText("WELCOME10")
        // WELCOME10 already exists on the server, so the availability route answers that it is not
        // available. The error shows and the main button is disabled.
        typingStopped.triggerActions()
        assertEquals(app.getString(R.string.coupon_code_not_available), screen.couponCodeError.text)
        assertFalse(screen.button.isEnabled)

        // DIWALI50 is not among the coupons yet, so the check passes: the green tick shows and the
        // error hides.
        screen.couponCode.setText("DIWALI50")
        typingStopped.triggerActions()
        assertEquals(View.VISIBLE, screen.greenTick.visibility)
        assertEquals(View.GONE, screen.couponCodeError.visibility)

        // Choosing specific courses makes the main button start the course picker. That intent is
        // kept so the save can be repeated later.
        screen.assignSpecific.isChecked = true
        screen.button.performClick()
        val started = shadowOf(screen).nextStartedActivity
        val details = courseDetails(started)
        (details.llCourses.getChildAt(1) as CheckBox).isChecked = true
        details.btnSave.performClick()
        assertTrue(details.isFinishing)
        val saved = coupons().last()
        assertEquals("DIWALI50", saved["code"].asString)
        // Ticking the second course row saves only c2, and isApplicableToAllCourses is false.
        assertEquals("[\"c2\"]", saved["courses"].toString())
        assertEquals(false, saved["isApplicableToAllCourses"].asBoolean)
        assertEquals(1000, saved["totalLimit"].asInt)
        // This discount comes from the PARAM_COUPON_BUNDLE JSON that editor() puts in the intent.
        assertEquals(10, saved["discount"].asInt)

        // The code is taken from now on: the editor says so, and a second save shows the server's refusal.
        screen.couponCode.setText("DIWALI50")
        typingStopped.triggerActions()
        assertEquals(View.VISIBLE, screen.couponCodeError.visibility)
        // A second course screen built from the same intent repeats the save. The create route
        // refuses an existing code with 409 "Code already used", which shows as a toast.
        val again = courseDetails(started)
        again.btnSave.performClick()
        assertFalse(again.isFinishing)
        assertEquals("Code already used", ShadowToast.getTextOfLatestToast())
        // Exactly one DIWALI50 coupon proves the refused save added nothing.
        assertEquals(1, coupons().count { it["code"].asString == "DIWALI50" })
    }

    @Test
    fun editFillsLockedFieldsAndUpdatesCoupon() {
        signInTutor()
        // The edit extras carry the coupon as JSON. Its totalLimit of -1 is expected to show as
        // "unlimited", and the coupon is private and applies to all courses.
        val screen = editor(
            "PARAM_EDIT_COUPON" to true,
            "PARAM_COUPON_CODE" to "{\"couponType\":\"PRIVATE\",\"name\":\"Welcome offer\",\"code\":\"WELCOME10\"," +
                "\"isApplicableToAllCourses\":true,\"totalLimit\":-1,\"userLimit\":1,\"isVisible\":true}"
        )
        typingStopped.triggerActions()
        assertEquals(app.getString(R.string.edit_coupon_code), screen.supportActionBar?.title)
        assertEquals("Welcome offer", screen.couponName.text.toString())
        // In edit mode the code field and the public/private choice are locked.
        assertFalse(screen.couponCode.isEnabled)
        assertTrue(screen.privateCoupon.isChecked)
        assertFalse(screen.publicCoupon.isEnabled)
        assertEquals(app.getString(R.string.unlimited), screen.editCodeMaximum.text.toString())
        // No availability check ran: the taken code shows no error.
        assertEquals(View.VISIBLE, screen.greenTick.visibility)
        assertEquals(View.GONE, screen.couponCodeError.visibility)

        screen.couponName.setText("Welcome back")
        screen.button.performClick()
        val started = shadowOf(screen).nextStartedActivity
        // PRIVATE combined with all courses reaches the course screen as
        // PRIVATE_STUDENT_ALL_COURSES, and the edit flag is passed on.
        assertEquals("PRIVATE_STUDENT_ALL_COURSES", started.getStringExtra("PARAM_COUPON_TYPE"))
        assertTrue(started.getBooleanExtra("PARAM_EDIT_COUPON", false))
        val details = courseDetails(started)
        // Saving without ticking anything sends an update. The PUT route copies the request's
        // fields onto the coupon with that code.
        details.btnSave.performClick()
        assertTrue(details.isFinishing)
        // single() fails if the edit created a second WELCOME10 rather than updating the first.
        val coupon = coupons().single { it["code"].asString == "WELCOME10" }
        assertEquals("Welcome back", coupon["name"].asString)
        // The unlimited value -1 survives the edit unchanged.
        assertEquals(-1, coupon["totalLimit"].asInt)
        assertEquals("PRIVATE", coupon["couponType"].asString)
    }

    @Test
    fun helpStepsOpenAndCloseAndUpArrowCloses() {
        signInTutor()
        val screen = Robolectric.buildActivity(CouponHelp::class.java).setup().get()
        // Each step has a down arrow, an up arrow and an info panel. Tapping down hides itself and
        // shows the up arrow and the panel, and tapping up reverses that. Each step is closed
        // again before the next one is tested.
        listOf(
            Triple(screen.stepOneArrowDown, screen.stepOneArrowUp, screen.ll_stepOneInfo),
            Triple(screen.stepTwoArrowDown, screen.stepTwoArrowUp, screen.ll_stepTwoInfo),
            Triple(screen.stepThreeArrowDown, screen.stepThreeArrowUp, screen.ll_stepThreeInfo),
            Triple(screen.stepFourArrowDown, screen.stepFourArrowUp, screen.ll_stepFourInfo)
        ).forEach { (down, up, info) ->
            down.performClick()
            assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(down.visibility, up.visibility, info.visibility))
            up.performClick()
            assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(down.visibility, up.visibility, info.visibility))
        }
        // clickMenuItem with android.R.id.home simulates tapping the action-bar up arrow.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }
}

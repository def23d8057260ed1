/*
 * Robolectric tests of the student KYC survey screen. Each test signs a student in, opens
 * StudentKycActivity with survey id "kyc1" and a screen-blocked extra, taps answers by their
 * visible labels, then submits, and reads what the server stored under "surveyAnswers". The first
 * test submits with the submit button. The blocked test submits through the back press, and checks
 * that a refused submission keeps the screen open.
 */
package co.valmera.app.ui.student.onboardingKyc

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import co.valmera.app.AppTest
import co.valmera.app.R
import co.valmera.app.utils.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class StudentKycActivityTest : AppTest() {

    /**
     * The blocked flag travels as a String extra, so null leaves the flag without a value. setup()
     * drives the activity through create, start and resume, and idle() then runs before any view
     * is read.
     */
    private fun open(blocked: String?): StudentKycActivity {
        val intent = Intent(app, StudentKycActivity::class.java)
            .putExtra(StudentKycActivity.PARAM_SURVEY_ID, "kyc1")
            .putExtra(StudentKycActivity.PARAM_SCREEN_BLOCKED, blocked)
        return Robolectric.buildActivity(StudentKycActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * This is a depth-first search. A CompoundButton whose text equals the label is returned
     * itself. A ViewGroup searches its children in order and returns the first match. Any other
     * view ends that branch, so the result is null when no button carries the label.
     */
    private fun option(view: View, text: String): CompoundButton? =
        if (view is CompoundButton && view.text == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { option(g.getChildAt(it), text) } }

    /**
     * The !! makes a label that is not on screen fail the test with an exception instead of
     * silently clicking nothing.
     */
    private fun click(activity: StudentKycActivity, text: String) = option(activity.window.decorView, text)!!.performClick()

    /** The answers the server stored for the student: question id to option ids. */
    private fun storedAnswers() = server.state.getAsJsonArray("surveyAnswers").map { it.asJsonObject.getAsJsonObject("answers") }
        .map { a -> a.keySet().associateWith { q -> a.getAsJsonArray(q).map { it.asString }.toSet() } }

    @Test
    fun answersAndSubmits() {
        signInStudent()
        val activity = open(null)
        // These two checks cover the non-blocked case: the survey title shows and the back button
        // is visible.
        assertEquals("Tell us about you", activity.findViewById<TextView>(R.id.titleText).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backButton).visibility)
        // The earlier answer shows; picking another single-select option replaces it.
        assertTrue(option(activity.window.decorView, "Class 12")!!.isChecked)
        click(activity, "Class 11")
        assertFalse(option(activity.window.decorView, "Class 12")!!.isChecked)
        // A multi-select question keeps several answers, and a second tap removes one.
        click(activity, "JEE")
        click(activity, "NEET")
        click(activity, "Boards")
        // The taps on JEE, NEET, Boards and NEET again leave JEE and Boards selected.
        click(activity, "NEET")
        activity.findViewById<View>(R.id.submitButton).performClick()

        // Class 11 is stored as o11, and JEE plus Boards as o21 and o23. One entry in the list
        // means exactly one submission was stored.
        assertEquals(listOf(mapOf("q1" to setOf("o11"), "q2" to setOf("o21", "o23"))), storedAnswers())
        // The toast text is the message the survey route returns on success.
        assertEquals("Thank you for completing the survey", ShadowToast.getTextOfLatestToast())
        val prefs = app.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE)
        // The submitted flag is read from the app's shared preferences under its raw key name.
        assertTrue(prefs.getBoolean("PREF_KEY_SURVEY_SUBMITTED", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun blockedScreenSubmitsOnBackAndStaysOpenOn400() {
        signInStudent()
        val activity = open("true")
        // When blocked is "true" the back button is hidden, so a back press is the only way to
        // leave, and it triggers the submission.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.backButton).visibility)
        // q2 is unanswered: the server answers 400 and the screen stays.
        activity.onBackPressed()
        // The toast shows the server's 400 message, which names the first question left
        // unanswered.
        assertEquals("Please answer: Which exams are you preparing for?", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The survey route checks every question before it stores anything, so a refused
        // submission adds no entry.
        assertTrue(storedAnswers().isEmpty())

        click(activity, "NEET")
        activity.onBackPressed()
        // q1 keeps its prefilled answer o12 because this test never changes it. NEET is option
        // o22.
        assertEquals(listOf(mapOf("q1" to setOf("o12"), "q2" to setOf("o22"))), storedAnswers())
        assertTrue(activity.isFinishing)
    }
}

/*
 * Tests the tutor screen that lists contacts which could not be added to a batch. The intent
 * carries the error list, an optional header, a footer with a call-to-action and a batch code. The
 * call-to-action type decides what the footer button does: "UPDATE" posts the contacts to the
 * batch and returns the batch code as the result, while "HELPANDSUPPORT" opens the organisation's
 * help link. The outcome is checked on server state, on the activity's result and on the intents
 * it starts.
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.AppTest
import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.Footer
import co.valmera.app.data.model.student.Header
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StudentErrorListInfoActivityTest : AppTest() {

    /**
     * Both update assertions come from this list: the count text reads 2 and the adapter holds 2
     * rows. The names are what the batch should gain.
     */
    private val errors = arrayListOf(
        ContactErrorModel("Asha Verma", "9876500001", "Not on the app yet"),
        ContactErrorModel("Kiran Rao", "9876500002", "Not on the app yet")
    )

    /**
     * The extras use raw string keys that must match the ones the activity reads. batchCode
     * defaults to phy101, a batch the server knows, and header defaults to null.
     */
    private fun open(footer: Footer, batchCode: String = "phy101", header: Header? = null): StudentErrorListInfoActivity {
        val intent = Intent(app, StudentErrorListInfoActivity::class.java)
            .putParcelableArrayListExtra("extra_param_error_list", errors)
            .putExtra("extra_param_header", header)
            .putExtra("extra_param_footer", footer)
            .putExtra("extra_param_batch_code", batchCode)
        return Robolectric.buildActivity(StudentErrorListInfoActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * first() throws when no batch has this exact code. The names come back in stored order.
     */
    private fun studentsOf(batch: String) = server.state.getAsJsonArray("batches").map { it.asJsonObject }
        .first { it.get("code").asString == batch }.getAsJsonArray("students").map { it.asJsonObject.get("name").asString }

    @Test
    fun updateSendsTheStudentsToTheBatch() {
        signInTutor()
        // The UPDATE type selects the update action. The second Cta value becomes the button
        // label, as checked below.
        val update = Footer("Add them again", Footer.Cta("UPDATE", "Update", "#1A73E8"))
        // An unknown batch: the server answers 404 and the screen stays open.
        val failed = open(update, batchCode = "bio999")
        // The batch-students route answers 404 for a code it cannot find, and the screen must not
        // finish on that failure.
        failed.findViewById<Button>(R.id.footerButton).performClick()
        assertFalse(failed.isFinishing)

        val activity = open(update)
        // The 2 here is errors.size.
        assertEquals("Contacts not added: 2", activity.findViewById<TextView>(R.id.errorCountText).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val button = activity.findViewById<Button>(R.id.footerButton)
        assertEquals("Update", button.text.toString())
        button.performClick()
        // The route appends the posted students, so both contacts arrive in the same order as the
        // error list.
        assertEquals(listOf("Asha Verma", "Kiran Rao"), studentsOf("phy101"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The batch code is returned under the same key it arrived with.
        assertEquals("phy101", shadowOf(activity).resultIntent.getStringExtra("extra_param_batch_code"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun helpLinkAndHelpButtonOpenTheOrganisationsHelp() {
        signInTutor()
        // Both the footer text and the colour are null here; only the HELPANDSUPPORT type matters.
        val help = Footer(null, Footer.Cta("HELPANDSUPPORT", "Get help", null))
        // The second header string is the part of the first that becomes clickable. The test
        // expects exactly one ClickableSpan covering it.
        val activity = open(help, header = Header("Stuck? Contact support", "Contact support"))
        val headerText = activity.findViewById<TextView>(R.id.headerText)
        val text = headerText.text as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Contact support", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // Calling onClick on the span directly simulates tapping the link.
        link.onClick(headerText)
        assertEquals("https://help.example.com/valmera", shadowOf(activity).nextStartedActivity.dataString)

        val button = activity.findViewById<Button>(R.id.footerButton)
        button.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.isFinishing)

        // Without an organisation help deeplink the button does nothing.
        server.state.getAsJsonObject("organization").remove("helpAndSupport")
        // This resync pulls the changed organisation into the app. blockingAwait waits until it
        // completes, so the next click sees the removed help link.
        dataManager.syncUserAndOrganization().blockingAwait()
        button.performClick()
        // nextStartedActivity also removes the intent from Robolectric's queue. The earlier reads
        // already consumed both help intents, so null here means the second click started nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}

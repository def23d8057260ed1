/*
 * Robolectric tests of AddEditParentActivity against AppTest's StubServer, signed in as the tutor.
 * Adding rejects a bad number with a toast, then stores a valid number with the country code in
 * front. Editing shows the stored number without code or spacing and sends it back with the code.
 * A server refusal appears as a toast, and a contact picked through AddParentFromContactsActivity
 * fills the form from the Contacts provider at the end.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.ViewGroup
import android.widget.ListView
import co.valmera.app.AppTest
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import kotlinx.android.synthetic.main.activity_add_edit_parent.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AddEditParentActivityTest : AppTest() {

    private fun open(vararg extras: Pair<String, Any>): AddEditParentActivity {
        val intent = Intent(app, AddEditParentActivity::class.java)
        // Int values go in as Int extras and anything else is cast to String, so only Int and
        // String pairs work.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Robolectric.buildActivity(AddEditParentActivity::class.java, intent).setup().get()
    }

    private fun parents() = server.state.getAsJsonArray("parents").map { it.asJsonObject }

    @Test
    fun addRefusesANumberTheOrganisationDoesNotAcceptThenAdds() {
        signInTutor()
        val activity = open("EXTRA_STUDENT_ID" to 101)
        assertEquals("Add parent", activity.supportActionBar?.title)
        activity.etName.setText("Sunita Rao")
        activity.etNumber.setText("12345")
        activity.btnSave.performClick()
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast())
        // One parent is stored after the refused save, checked before the valid save adds another.
        assertEquals(1, parents().size)

        activity.etNumber.setText("9123456789")
        activity.btnSave.performClick()
        val added = parents().last()
        assertEquals("Sunita Rao", added.get("name").asString)
        // The screen's number 9123456789 is sent as 919123456789, with the country code 91 in
        // front.
        assertEquals("919123456789", added.get("mobile").asString)
        assertEquals(101, added.get("studentId").asInt)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun editUpdatesTheParentWithTheLockedNumber() {
        signInTutor()
        val activity = open("EXTRA_PARENT_ID" to 501, "EXTRA_USER_NAME" to "Sunil Verma", "EXTRA_USER_NUMBER" to "+91 98765 43210",
            "EXTRA_USER_EMAIL" to "sunil@example.com", "SIGNED_UP_KEY" to 1)
        assertEquals("Edit parent", activity.supportActionBar?.title)
        // EXTRA_USER_NUMBER +91 98765 43210 is shown as 9876543210, with the spaces and the
        // country code removed for editing.
        assertEquals("9876543210", activity.etNumber.text.toString())
        // SIGNED_UP_KEY 1 leaves the number field disabled, yet the save still sends the number
        // with the code.
        assertFalse(activity.etNumber.isEnabled)

        activity.etName.setText("Sunil K Verma")
        activity.btnSave.performClick()
        val parent = parents().first { it.get("id").asInt == 501 }
        assertEquals("Sunil K Verma", parent.get("name").asString)
        assertEquals("919876543210", parent.get("mobile").asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aRefusedSaveShowsTheServersMessageAndStays() {
        signInTutor()
        // Parent 999 is unknown to the server, which refuses the update.
        val activity = open("EXTRA_PARENT_ID" to 999, "EXTRA_USER_NAME" to "Sunil Verma", "EXTRA_USER_NUMBER" to "9876543210")
        activity.btnSave.performClick()
        assertEquals("No such parent", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPickedContactFillsNameAndNumber() {
        signInTutor()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registers Contacts under the contacts authority so the picker's query gets its single
        // row; READ_CONTACTS is granted first.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val activity = open("EXTRA_STUDENT_ID" to 101)

        activity.llAddFromContacts.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, started.requestCode)
        val picker = Robolectric.buildActivity(AddParentFromContactsActivity::class.java, started.intent).setup().get()
        // The picker's list is the first child of its content view; clicking row 0 picks the only
        // contact and finishes the picker.
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        list.performItemClick(null, 0, 0)
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and data back to the form, as the system would for
        // startActivityForResult.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        assertEquals("Sunita Rao", activity.etName.text.toString())
        // +91 91234-56789 from the provider becomes 9123456789, with the code, space and dash
        // removed.
        assertEquals("9123456789", activity.etNumber.text.toString())
    }

    /** The phone's contacts: one with a number as phones store it. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever the uri or selection, returns the caller's projection with one row
         * holding the name and then the number, so the projection must have exactly two columns in
         * that order.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf("Sunita Rao", "+91 91234-56789")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}

/*
 * Checks the student groups screen. It covers the action-bar title and up arrow, the list fragment
 * in R.id.frameLayout with its groups from the server, and closing via the up arrow. The activity
 * is recreated before any check, as on rotation, to prove that only one list fragment remains.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.widget.ListView
import androidx.appcompat.app.ActionBar
import co.valmera.app.AppTest
import co.valmera.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StudentGroupsActivityTest : AppTest() {

    @Test
    fun listsTheStudentsGroupsAndCloses() {
        signInStudent()
        // Recreated, as on rotation, it keeps the one restored list.
        val activity = Robolectric.buildActivity(StudentGroupsActivity::class.java).setup().recreate().get()
        idle()
        assertEquals("Student groups", activity.supportActionBar!!.title)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // The fragment's root view is itself the ListView. requireView throws if the fragment has
        // no view.
        val list = activity.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView() as ListView
        // The adapter items are compared directly to the group names, in server order.
        assertEquals(listOf("Physics 101 group", "Doubt clearing"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals(ListView.CHOICE_MODE_NONE, list.choiceMode)
        // A second fragment added on recreation would make this count 2.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.id == R.id.frameLayout })

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}

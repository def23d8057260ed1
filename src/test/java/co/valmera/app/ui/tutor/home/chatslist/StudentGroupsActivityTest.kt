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
        val activity = Robolectric.buildActivity(StudentGroupsActivity::class.java).setup().get()
        idle()
        assertEquals("Student groups", activity.supportActionBar!!.title)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val list = activity.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView() as ListView
        assertEquals(listOf("Physics 101 group", "Doubt clearing"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals(ListView.CHOICE_MODE_NONE, list.choiceMode)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}

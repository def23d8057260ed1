/*
 * Robolectric tests of StudentHomeActivity for a signed-in student, checked against StubServer's
 * data. They cover the bottom bar and pager built from server tabs, the FAB, routing of launch
 * intents to tabs, screens and the batch code dialog, joining a batch, the startup screens and
 * prompts, the chat badge driven by the app bus, and refreshing the chats page. Tabs, pages and
 * FAB visibility are read through the activity's binding; the batch code dialog is found by its
 * fragment tag and its input by walking its view tree.
 */
package co.valmera.app.ui.student.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import co.valmera.app.AppTest
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.utils.dialog.EditTextDialogFragment
import co.valmera.app.utils.AppConstants.TabScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StudentHomeActivityTest : AppTest() {

    /**
     * Signs in, puts the activity's class on the given intent, runs setup, then idles so that work
     * posted to the main looper at startup is done.
     */
    private fun open(intent: Intent = Intent()): StudentHomeActivity {
        signInStudent()
        val activity = Robolectric.buildActivity(StudentHomeActivity::class.java, intent.setClass(app, StudentHomeActivity::class.java)).setup().get()
        idle()
        return activity
    }

    @Test
    fun serverTabsFillTheBottomBarAndThePager() {
        val activity = open()
        val menu = activity.binding.bottomView.menu
        // Six tabs from the server, cut to five.
        assertEquals(listOf("Home", "Batches", "Chats", "Store", "Profile"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // The pager has as many pages as the bar has items.
        assertEquals(5, activity.pagerAdapter.count)
        assertTrue(activity.binding.bottomView.getBadge(TabScreen.STORE.value)!!.isVisible)
        // "NEW" sits on the item of the tab marked new, the third of five.
        assertEquals(listOf(TabScreen.CHATS.value), (0 until menu.size()).map { menu.getItem(it).itemId }.filter { id ->
            activity.binding.bottomView.findViewById<ViewGroup>(id).children.any { (it as? TextView)?.text == activity.getString(R.string.new_badge) }
        })
        // The FAB belongs to the batches page.
        assertEquals(View.GONE, activity.binding.fabAction.visibility)

        // Selecting the batches item moves the pager to page 1 and sets the title.
        activity.binding.bottomView.selectedItemId = TabScreen.BATCHES.value
        idle()
        assertEquals(1, activity.binding.viewPagerHome.currentItem)
        assertEquals("Batches", activity.supportActionBar!!.title)
        // The student has no batches yet: a tap on the FAB asks for a batch code.
        assertEquals(View.VISIBLE, activity.binding.fabAction.visibility)
        activity.binding.fabAction.performClick()
        idle()
        // The code dialog opens with an empty input when no code came with the intent.
        assertEquals("", activity.batchCodeInput().text.toString())

        // A swipe moves the bottom bar with it.
        activity.binding.viewPagerHome.currentItem = 2
        idle()
        // The bottom bar follows the pager to the chats item, and the FAB hides again off the
        // batches page.
        assertEquals(TabScreen.CHATS.value, activity.binding.bottomView.selectedItemId)
        assertEquals(View.GONE, activity.binding.fabAction.visibility)
        assertTrue(activity.pagerAdapter.getItem(2).isAdded)
    }

    @Test
    fun intentsRouteToTabsAndBatchCodesAreCheckedAndJoined() {
        var activity = open(Intent().putExtra("PARAM_TAB_NAME", "SCREEN_CHATS"))
        assertEquals(TabScreen.CHATS.value, activity.binding.bottomView.selectedItemId)

        // Not joined yet: the home tab.
        activity = open(Intent().putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES").putExtra("PARAM_BATCH_CODE", "chem202"))
        assertEquals(TabScreen.HOME.value, activity.binding.bottomView.selectedItemId)

        // An unknown code reopens the code dialog with it.
        activity = open(Intent().putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES").putExtra("PARAM_BATCH_CODE", "nope"))
        assertEquals("nope", activity.batchCodeInput().text.toString())

        // OPEN_BATCH_REQUEST opens the code dialog even with an empty value.
        activity = open(Intent().putExtra("OPEN_BATCH_REQUEST", ""))
        val dialog = activity.batchCodeDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // An empty code keeps the dialog open.
        assertTrue(dialog.isShowing)
        activity.batchCodeInput().setText("PHY101")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // The code entered as PHY101 is stored by the server in lower case, phy101, on the first
        // user.
        assertTrue(server.state.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("batches").map { it.asString }.contains("phy101"))

        activity = open(Intent().putExtra("PARAM_ACTIVITY_NAME", "SCREEN_MATERIAL").putExtra("PARAM_TAB_NAME", "NOTES").putExtra("PARAM_VIDEO_ID", "v9"))
        // Drains started activities until FreeResourcesActivity; first throws if none was started,
        // failing the test.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == FreeResourcesActivity::class.java.name }
        // PARAM_VIDEO_ID reaches the resources screen as FreeResourcesActivity.PARAM_ID.
        assertEquals("v9", started.getStringExtra(FreeResourcesActivity.PARAM_ID))
    }

    private fun StudentHomeActivity.batchCodeDialog() =
        (supportFragmentManager.findFragmentByTag(EditTextDialogFragment.TAG) as EditTextDialogFragment).dialog as AlertDialog

    private fun StudentHomeActivity.batchCodeInput(): EditText = findEditText(batchCodeDialog().window!!.decorView)!!

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when there
     * is none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEditText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun chatBadgePendingScreensAndBlockedAppsComeFromTheServer() {
        val activity = open()
        // Takes every activity started at startup, leaving the queue empty for the check at the
        // end.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(1, started.count { it == FeedbackActivity::class.java.name })
        assertEquals(1, started.count { it == CategoryActivity::class.java.name })
        // The share prompt is one of the dialogs shown at startup.
        assertTrue(ShadowDialog.getShownDialogs().any { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == "Share the app with your friends" })
        // The blocked package list from the server is saved as JSON text in the blocked_packages
        // prefs, the same key the player tests write to.
        assertEquals("[\"com.screenrecorder.pro\",\"com.example.capture\"]",
            app.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).getString("packages", null))

        // A chat event on the app bus shows the chats badge; selecting the chats tab hides it.
        app.bus.send(GlobalSocketEvent("chat", "message"))
        idle()
        assertTrue(activity.binding.bottomView.getBadge(TabScreen.CHATS.value)!!.isVisible)
        activity.binding.bottomView.selectedItemId = TabScreen.CHATS.value
        idle()
        assertFalse(activity.binding.bottomView.getBadge(TabScreen.CHATS.value)!!.isVisible)

        // The toolbar's refresh reloads the chats page from the server.
        server.state.getAsJsonObject("lists").getAsJsonArray("chats").remove(0)
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        // After one chat is removed on the server, the refreshed page shows one row.
        assertEquals(1, (activity.pagerAdapter.getItem(2).view as ListView).adapter.count)
        // The refresh starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

/*
 * Robolectric tests of ExoPlayerActivity against AppTest's StubServer and, for streaming, a local
 * HttpServer on port 8090 that serves an HLS playlist. They cover token-carrying requests,
 * resuming at lastSeek, the moving watermark, the speed and fullscreen controls, the skip buttons,
 * duration and count limits reported through SubscriberUpdateService, the ADB, second-display and
 * blocked-app protections, and the DRM source. The helpers open an activity, read its player and
 * views, drive the main looper until a condition holds, and run the queued update service so that
 * its report lands in server.state.
 */
package co.valmera.app.ui.common.offline.player

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.AppTest
import co.valmera.app.R
import co.valmera.app.data.model.content.ContentItem
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.utils.dialog.RestrictionDialog
import co.valmera.app.utils.AppConstants.YesNo
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.sun.net.httpserver.HttpServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper

class ExoPlayerActivityTest : AppTest() {

    /**
     * Builds the intent with ExoPlayerActivity.createIntent and runs setup, so the activity is
     * created, started and resumed before the test reads it; type defaults to -1.
     */
    private fun open(content: ContentItem, type: Int = -1): ActivityController<ExoPlayerActivity> =
        Robolectric.buildActivity(ExoPlayerActivity::class.java, ExoPlayerActivity.createIntent(app, content, type)).setup()

    /**
     * Null while the activity has built no player, as in the ADB and DRM cases below.
     */
    private fun player(a: Activity): Player? = a.findViewById<PlayerView>(R.id.player_view).player

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Lets the player's threads work, moving the clock 10 ms a step, until done() holds. */
    private fun waitFor(done: () -> Boolean) {
        // Runs at most 500 rounds. Each round sleeps 10 ms of real time for the player's own
        // threads and moves the main looper 10 ms, so the wait ends after about 5 s whether or not
        // the condition holds.
        repeat(500) { if (done()) return; Thread.sleep(10); ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS) }
        assertTrue("timed out", done())
    }

    /** Runs the SubscriberUpdateService start the player asked for, and returns what the server stored. */
    private fun deliverUpdate(): Map<String, String> {
        // nextStartedService takes the intent the activity queued. Building the service and
        // calling startCommand runs its upload, which reaches the server in line because AppTest
        // swaps the io scheduler for trampoline.
        Robolectric.buildService(SubscriberUpdateService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val u = server.state.getAsJsonArray("contentUpdates").last().asJsonObject
        // JsonElement.toString quotes strings but not numbers, so trimming the quotes turns both
        // into plain text: the string "seek" becomes seek and the number 0 becomes the text 0.
        return u.keySet().associateWith { u.get(it).toString().trim('"') }
    }

    private fun icon(a: Activity, id: Int = R.id.iv_fullscreen) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    /** The icon a skip button shows while its turn animation runs (none: 0). */
    private fun turning(a: Activity, id: Int) = if (a.findViewById<View>(id).animation != null) icon(a, id) else 0

    /**
     * Sends a down and then an up at 0,0 straight to the activity's onTouch; the skip buttons are
     * driven through that listener here rather than by performClick.
     */
    private fun touch(a: ExoPlayerActivity, id: Int) {
        val v = a.findViewById<View>(id)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { a.onTouch(v, MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }
    }

    @Test
    fun streamsHlsWithTheTokenAndDrivesTheControls() {
        signInStudent()
        // Holds one entry per media request, with its X-Stream-Token header or null when the
        // header is absent.
        val tokens = ArrayList<String?>()
        val media = HttpServer.create(InetSocketAddress("127.0.0.1", 8090), 0).apply {
            createContext("/") { ex ->
                tokens.add(ex.requestHeaders.getFirst("X-Stream-Token"))
                // Six 10 s segments make a 60 s VOD playlist, so the loaded duration is 60000 ms.
                // Only paths ending in .m3u8 get this body; segment requests get 404 with no body.
                val body = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n" + "#EXTINF:10.0,\ns.ts\n".repeat(6) + "#EXT-X-ENDLIST\n").toByteArray()
                if (ex.requestURI.path.endsWith(".m3u8")) ex.sendResponseHeaders(200, body.size.toLong()) else ex.sendResponseHeaders(404, -1)
                ex.responseBody.use { if (ex.responseCode == 200) it.write(body) }
            }
            start()
        }
        try {
            val item = ContentItem(id = "c1", title = "Optics", url = "http://127.0.0.1:8090/v.m3u8", streamToken = "tok-1", lastSeek = 30000)
            val a = open(item, type = 1).get()
            val p = player(a)!!
            waitFor { p.duration == 60000L }
            assertEquals("tok-1", tokens.first())
            // The item's lastSeek of 30000 ms is where playback starts.
            assertEquals(30000L, p.currentPosition)
            assertEquals("Optics", text(a, R.id.tv_video_title))

            // The watermark names the user and moves while playing.
            val mark = a.findViewById<TextView>(R.id.rotationView)
            assertEquals("Asha Verma", mark.text.toString())
            val at = mark.x to mark.y
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            assertNotEquals(at, mark.x to mark.y)

            // Speed: seven choices; 2X sets the player and the label.
            assertEquals("Speed 1X", text(a, R.id.tv_speed))
            a.findViewById<View>(R.id.ll_speed).performClick()
            val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.menu_container)
            assertEquals(7, menu.childCount)
            // The fifth entry, index 4, is the one that sets 2X.
            menu.getChildAt(4).performClick()
            assertEquals(2f, p.playbackParameters.speed)
            assertEquals("Speed 2X", text(a, R.id.tv_speed))

            // Fullscreen toggles: the first click goes landscape with the exit icon, and the
            // second returns to portrait with the enter icon.
            a.findViewById<View>(R.id.ll_fullscreen).performClick()
            assertEquals("Exit fullscreen", text(a, R.id.tv_fullscreen_state))
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
            assertEquals(R.drawable.exo_controls_fullscreen_exit, icon(a))
            a.findViewById<View>(R.id.ll_fullscreen).performClick()
            assertEquals("Fullscreen", text(a, R.id.tv_fullscreen_state))
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
            assertEquals(R.drawable.exo_controls_fullscreen_enter, icon(a))

            // Rewind and forward animate and still seek by 10 s.
            touch(a, R.id.exo_rew)
            // 30000 - 10000 = 20000 ms; the forward touch then brings the position back to 30000.
            assertEquals(20000L, p.currentPosition)
            assertEquals(R.drawable.ic_rewind_blank, turning(a, R.id.exo_rew))
            touch(a, R.id.exo_ffwd)
            assertEquals(30000L, p.currentPosition)
            assertEquals(R.drawable.ic_fforward_blank, turning(a, R.id.exo_ffwd))

            a.findViewById<View>(R.id.iv_back).performClick()
            assertTrue(a.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            // With no limit flags on this item, leaving queues no update service.
            assertNull(shadowOf(app).nextStartedService)
            // The watermark stops with the player.
            val stopped = mark.x to mark.y
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            assertEquals(stopped, mark.x to mark.y)
        } finally {
            // stop(0) closes the server at once; it sits in finally so port 8090 is freed even
            // when an assertion fails.
            media.stop(0)
        }
    }

    @Test
    fun limitsCountPlayedSecondsAndReportToTheServer() {
        signInStudent()
        // The timer repeats Observable.timer on the computation scheduler. AppTest's trampoline would
        // sleep and repeat on the test thread for ever; a test scheduler lets the test move its clock.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }

        // A new intent rebuilds the player; the old timer must not count on beside the new one.
        val limited = open(ContentItem(id = "c2", url = "http://127.0.0.1:8090/c2", hasDurationLimit = YesNo.YES.value, remainingDuration = 3000))
            .apply { newIntent(get().intent) }.get()
        // Five seconds while not playing count nothing. Two played seconds then leave 1000 of the
        // 3000 ms limit, so there is no dialog yet, and the third played second uses up the limit.
        limited.onIsPlayingChanged(false)
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        limited.onIsPlayingChanged(true)
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        idle()
        assertNull(limited.supportFragmentManager.findFragmentByTag(RestrictionDialog.TAG))
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        val dialog = (limited.supportFragmentManager.findFragmentByTag(RestrictionDialog.TAG) as RestrictionDialog).dialog as androidx.appcompat.app.AlertDialog
        assertFalse(player(limited)!!.playWhenReady)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(limited.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(limited).resultCode)
        val seek = deliverUpdate()
        // Once the time is used up, the seek report carries a remaining duration of 0 and lastSeek
        // 0.
        assertEquals(listOf("c2", "seek", "0", "0"), listOf(seek["contentId"], seek["type"], seek["remainingDuration"], seek["lastSeek"]))

        val counted = open(ContentItem(id = "c3", url = "http://127.0.0.1:8090/c3", hasCountLimit = YesNo.YES.value, remainingCount = 3)).get()
        // With remainingCount 3, the first four seconds report nothing; at five seconds one watch
        // report arrives with the count cut to 2.
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        assertNull(shadowOf(app).peekNextStartedService())
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        val watch = deliverUpdate()
        assertEquals(listOf("c3", "watch", "2"), listOf(watch["contentId"], watch["type"], watch["remainingCount"]))
        // Three more seconds, eight in all, bring no second watch report, so the count drops only
        // once per opening.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertNull(shadowOf(app).peekNextStartedService())
        // Leaving the screen queues a report of type stop.
        counted.onBackPressed()
        assertEquals("stop", deliverUpdate()["type"])
    }

    @Test
    fun protectionsPauseOrBlockPlayback() {
        signInStudent()
        val item = ContentItem(id = "c4", url = "http://127.0.0.1:8090/c4")

        // USB debugging on a device of an organisation that bars it: no player until it is off.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        val restricted = open(item, type = 1)
        // With ADB_ENABLED set, the activity shows a dialog and builds no player.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(player(restricted.get()))
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 0)
        // Pause and then resume make the activity check the setting again; with it off, the dialog
        // goes and a player is built.
        restricted.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The restored player streams the item.
        assertTrue(player(restricted.get())!!.playWhenReady)
        assertEquals(item.url, player(restricted.get())!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        // FLAG_SECURE is set on the window of the restored player.
        assertTrue(restricted.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        // A second display while the organisation restricts screen casting.
        val display = ShadowDisplayManager.addDisplay("w400dp-h300dp")
        // With a second display present, the player starts paused and a dialog shows the
        // screen_cast_message string.
        val cast = open(item).get()
        assertFalse(player(cast)!!.playWhenReady)
        assertEquals(app.getString(R.string.screen_cast_message), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        ShadowDisplayManager.removeDisplay(display)

        // An installed app from the saved blocked list.
        app.getSharedPreferences("blocked_packages", 0).edit().putString("packages", "[\"com.rec.screen\",\"com.absent\"]").commit()
        // Only one of the two listed packages is installed, and the message names only that one,
        // after the please_uninstall_following_apps text.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.rec.screen" })
        val blocked = open(item).get()
        idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.please_uninstall_following_apps) + "com.rec.screen", shadowOf(alert).message)
        // The alert cannot be cancelled; its positive button finishes the activity.
        assertFalse(shadowOf(alert).isCancelable)
        assertFalse(player(blocked)!!.playWhenReady)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(blocked.isFinishing)
    }

    @Test
    fun drmItemBuildsAWidevineDashSource() {
        signInStudent()
        // Setting drmUrl, licenseUrl and assetId makes the activity build a DASH media item whose
        // DRM configuration uses the Widevine UUID and the item's license URL.
        val item = ContentItem(id = "c5", url = "http://127.0.0.1:8090/c5", drmUrl = "http://127.0.0.1:8090/c5.mpd",
            licenseUrl = "http://127.0.0.1:8090/license", assetId = "a2V5")
        val a = open(item).get()
        // The session is built off the main thread, then the player on it.
        waitFor { player(a) != null }
        val props = player(a)!!.currentMediaItem!!.playbackProperties!!
        assertEquals(MimeTypes.APPLICATION_MPD, props.mimeType)
        assertEquals(C.WIDEVINE_UUID, props.drmConfiguration!!.uuid)
        assertEquals(item.licenseUrl, props.drmConfiguration!!.licenseUri.toString())
    }
}

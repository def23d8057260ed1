package co.valmera.app.ui.common.jwplayer.updatesubscriberservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import co.valmera.app.ValmeraApplication
import co.valmera.app.utils.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends the player's updates on an item to the server, each with its time stamp: PARAM_TYPE 1 a
 * watch (the remaining count), 2 a seek (the remaining ms and the position), 3 a stop (the
 * position). Each start sends one update; the service stops once the last one is answered.
 */
class SubscriberUpdateService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val update: Map<String, Any?> = when (intent?.getIntExtra("PARAM_TYPE", 3)) {
            1 -> mapOf("type" to "watch", "remainingCount" to intent.getIntExtra("PARAM_COUNT", 0))
            2 -> mapOf("type" to "seek", "remainingDuration" to intent.getLongExtra("PARAM_DURATION", 0), "lastSeek" to lastSeek(intent))
            else -> mapOf("type" to "stop", "lastSeek" to lastSeek(intent))
        }
        val dataManager = (application as ValmeraApplication).appComponent.dataManager()
        dataManager.api.sendContentUpdate(intent?.getStringExtra("PARAM_ID"), update + ("timeStamp" to intent?.getStringExtra("PARAM_TIME_STAMP")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stopSelf(startId) }, { e ->
                AppUtils.logException(e as? Exception ?: Exception(e))
                stopSelf(startId)
            })
        return START_NOT_STICKY
    }

    /** The player's position in ms; absent when the player had none. */
    private fun lastSeek(intent: Intent?): Long? = intent?.getSerializableExtra("PARAM_LAST_SEEK") as? Long
}

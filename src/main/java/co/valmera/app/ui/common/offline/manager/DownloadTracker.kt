package co.valmera.app.ui.common.offline.manager

import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest

/** The app's downloads, found by their content url. */
class DownloadTracker(private val downloadManager: DownloadManager) {

    /** The stored request of a download that did not fail, else null. */
    fun getDownloadRequest(uri: Uri): DownloadRequest? {
        val download = downloadManager.downloadIndex.getDownload(uri.toString())
        return if (download != null && download.state != Download.STATE_FAILED) download.request else null
    }
}

package co.valmera.app.ui.common.offline.helper

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/** Builds the DRM session managers of protected (Widevine) videos. */
object DrmManagerFactory {

    /**
     * A Widevine session manager whose keys come from licenseUrl. The platform DRM is only opened
     * when a source is prepared with it. Returns null without a license url, as keys can't be had.
     * drmScheme, drmUrl and assetId name the item being played; Widevine needs none of them here.
     */
    fun buildDrmSessionManager(drmScheme: String, drmUrl: String?, licenseUrl: String?, assetId: String): DrmSessionManager? {
        if (licenseUrl.isNullOrEmpty()) return null
        val callback = HttpMediaDrmCallback(licenseUrl, DefaultHttpDataSource.Factory())
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(callback)
    }
}

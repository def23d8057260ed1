package co.valmera.app.ui.common.offline.helper

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/** Builds the DRM session managers of protected videos. */
object DrmManagerFactory {

    /**
     * A Widevine session manager that asks licenseUrl for the keys. The platform DRM is opened only
     * when a source is prepared with it, so building one needs no DRM on the device. Widevine with a
     * license server needs nothing else of the item: drmScheme, drmUrl and assetId are not read.
     */
    fun buildDrmSessionManager(drmScheme: String, drmUrl: String?, licenseUrl: String?, assetId: String): DrmSessionManager? =
        DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(HttpMediaDrmCallback(licenseUrl, DefaultHttpDataSource.Factory()))
}

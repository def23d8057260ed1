/*
 * The process-wide Application builds the Dagger component on start, holds one RxBus and two
 * pending flags, and supplies the media player's factories. The stream token, flag and id are
 * copied into request headers when an HTTP data source factory is built. They must therefore be
 * set first, and later changes reach only factories built afterwards. The database provider,
 * download cache, download manager and tracker are created lazily, each building what it depends
 * on first, under the application's lock. They are then reused for the rest of the process.
 */
package co.valmera.app

import android.app.Application
import co.valmera.app.di.component.AppComponent
import co.valmera.app.di.component.DaggerAppComponent
import co.valmera.app.di.module.AppModule
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import co.valmera.app.utils.RxBus
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors

class ValmeraApplication : Application() {

    /**
     * Reading this before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent

    /**
     * One bus per process, shared by everything that reaches the application object.
     */
    val bus = RxBus()

    /**
     * Both flags start false on each process start and are not saved anywhere.
     */
    var isFeedbackPending = false
    var isCategoryPending = false

    /**
     * These values are used in the stream headers until the matching setter is called.
     */
    private var streamToken = ""
    private var streamFlag = 0
    private var streamId = 0

    private var databaseProvider: ExoDatabaseProvider? = null
    private var downloadCache: Cache? = null
    private var downloadManager: DownloadManager? = null
    private var downloadTracker: DownloadTracker? = null

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    fun setStreamToken(token: String) {
        streamToken = token
    }

    fun setStreamFlag(flag: Int) {
        streamFlag = flag
    }

    fun setStreamId(id: Int) {
        streamId = id
    }

    /**
     * PREFER tries extension decoders before the platform's own; ON uses them only when no
     * platform decoder fits.
     */
    fun buildRenderersFactory(preferExtensionDecoders: Boolean): RenderersFactory =
        DefaultRenderersFactory(this).setExtensionRendererMode(
            if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        )

    /** Each media request carries the stream token, flag and id that the player set last. */
    fun buildHttpDataSourceFactory(): HttpDataSource.Factory =
        DefaultHttpDataSource.Factory().setUserAgent(packageName).setDefaultRequestProperties(
            mapOf("X-Stream-Token" to streamToken, "X-Stream-Flag" to streamFlag.toString(), "X-Stream-Id" to streamId.toString())
        )

    /** Reads downloaded media from the download cache, and the rest over HTTP without caching it. */
    fun buildCacheDataSourceFactory(): DataSource.Factory =
        CacheDataSource.Factory()
            .setCache(getDownloadCache())
            .setUpstreamDataSourceFactory(DefaultDataSourceFactory(this, buildHttpDataSourceFactory()))
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    /**
     * Builds the manager on the first call, so the tracker is set once this returns without
     * throwing.
     */
    fun getDownloadTracker(): DownloadTracker? {
        ensureDownloadManagerInitialized()
        return downloadTracker
    }

    /**
     * The lock keeps two threads from each building a SimpleCache on the same folder, which
     * SimpleCache does not allow. NoOpCacheEvictor never removes content, so downloads stay until
     * they are deleted. The external files dir is used when available, otherwise the internal one.
     */
    @Synchronized
    private fun getDownloadCache(): Cache =
        downloadCache ?: SimpleCache(File(getExternalFilesDir(null) ?: filesDir, DOWNLOAD_CONTENT_DIRECTORY), NoOpCacheEvictor(), getDatabaseProvider())
            .also { downloadCache = it }

    /**
     * A single provider shared by the download cache and the download manager.
     */
    @Synchronized
    private fun getDatabaseProvider(): ExoDatabaseProvider = databaseProvider ?: ExoDatabaseProvider(this).also { databaseProvider = it }

    @Synchronized
    private fun ensureDownloadManagerInitialized() {
        // Only the first call builds the manager. Its HTTP factory is built once here, so
        // downloads keep the stream headers that were current at that moment.
        if (downloadManager == null) {
            // Downloads run on a pool of two threads.
            val manager = DownloadManager(this, getDatabaseProvider(), getDownloadCache(), buildHttpDataSourceFactory(), Executors.newFixedThreadPool(2))
            downloadManager = manager
            downloadTracker = DownloadTracker(manager)
        }
    }

    companion object {
        /**
         * The folder, under the external or internal files dir, that holds the download cache.
         */
        private const val DOWNLOAD_CONTENT_DIRECTORY = "downloads"
    }
}

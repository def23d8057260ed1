/*
 * Plays one content item with ExoPlayer and enforces its watch limits. onCreate reads the item and
 * builds the player in one of two ways. initPlayer plays a downloaded copy found by the download
 * tracker or, online, an HLS stream. When the item has a drmUrl, initPlayerWithDrm builds a DRM
 * session on an IO coroutine and finishes on the main scope in initPlayerWithSources. Each build
 * ends by binding the controller views, wiring listeners and starting the one-second timer, which
 * counts seconds while isPlaying is true against durationMillis and a play count, sends updates to
 * SubscriberUpdateService and opens the restriction dialog when a duration limit is used up.
 * exitPlayer sends the final update, releases the player and cancels coroutineScope, which
 * onDestroy checks so the exit is not repeated.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.content.ContentItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.offline.helper.DrmManagerFactory
import co.valmera.app.ui.common.offline.helper.SpeedMenuClickListener
import co.valmera.app.ui.common.offline.helper.SpeedOption
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.RestrictionDialog
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.BlockedPackageChecker
import co.valmera.app.utils.DateTimeHelper
import co.valmera.app.utils.RevolveTextView

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Acts as its own Player.Listener, registered in setupClickListeners to keep isPlaying current,
 * and as the touch listener of the rewind and forward buttons.
 */
class ExoPlayerActivity : BaseActivity(), Player.Listener, View.OnTouchListener {

    private var player: SimpleExoPlayer? = null
    private var downloadTracker: DownloadTracker? = null
    private var isFullscreen = false
    /**
     * Written only by applySpeed and never below 1.0: choosing 0.5X stores 1.0, choosing 2.25X
     * stores 2.25.
     */
    private var playbackSpeed: Float = 1.0f
    /**
     * True when the intent's PARAM_TYPE is missing or -1. It selects downloaded playback, loads
     * durationMillis from remainingDuration and enables the watch, seek and stop updates.
     */
    private var isOffline: Boolean = true
    private var speedOptions = ArrayList<SpeedOption>()


    /**
     * Watch allowance in ms. Each offline build reloads it from remainingDuration, or -1 when that
     * is null, so a duration-limited item then hits the limit on the first timer tick.
     */
    private var durationMillis : Long = 0
    /**
     * Counted by the timer only on ticks where isPlaying is true, and never reset, so it keeps
     * adding up across player rebuilds within this activity.
     */
    private var playedSeconds: Long = 0

    /**
     * Set before entering picture-in-picture and updated by onPictureInPictureModeChanged; onPause
     * skips pausing while it is true.
     */
    private var inPictureInPicture: Boolean = false


    private var content: ContentItem? = null

    private var controlView: PlayerControlView? = null
    private var playButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null

    private var fullscreenButton: View? = null
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var fullscreenStateView: TextView? = null
    private var timerDisposable: Disposable? = null
    private var isPlaying: Boolean = false
    /**
     * Main-thread scope for package checks and the DRM build's final step. exitPlayer cancels it,
     * and onDestroy takes an inactive scope to mean the exit already ran.
     */
    private val coroutineScope = MainScope()
    /**
     * Maps a view id to whether an ACTION_DOWN is pending on it, so onTouch only animates and
     * clicks on an UP that follows a DOWN on the same view.
     */
    private val clickedViews = mutableMapOf<Int, Boolean>()

    private var leftTimeView: TextView? = null
    private var progressBar: DefaultTimeBar? = null
    private var restrictionDialog : RestrictionDialog? = null

    /**
     * Set by onResume when the device is restricted, so the player is rebuilt on the first resume
     * after the restriction clears.
     */
    private var pendingRestore = false
    private var qualityButton : View? = null

    /**
     * The option whose menu entry showSpeedMenu clicks after building the menu. It starts as the
     * 1X NORMAL entry and is replaced by applySpeed.
     */
    private var selectedSpeed : SpeedOption? = null

    private var speedButton: View? = null
    private var speedView: TextView? = null
    private var speedPopup: PopupWindow? = null

    companion object Launcher {
        /**
         * The extras keys here are the ones onCreate reads; the default type of -1 makes the
         * player run in offline mode.
         */
        fun createIntent(context: Context, content: ContentItem, type: Int? = -1): Intent {
            return Intent(context, ExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_TYPE", type)
        }
    }
    /**
     * Reads a JSON string list stored under packages in the blocked_packages preferences and hands
     * it to onBlockedPackagesFetched. A missing or empty value skips the check, and a parse
     * failure is only logged to Crashlytics. It runs from onCreate and from every onResume.
     */
    private fun loadBlockedPackages() {
        val json = getSharedPreferences("blocked_packages", MODE_PRIVATE).getString("packages", null)
        if (!TextUtils.isEmpty(json)) {
            try {
                val list = Gson().fromJson<ArrayList<String>>(json, object : TypeToken<ArrayList<String>>() {}.type)
                onBlockedPackagesFetched(list)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }


    /**
     * Yields a value from 7 to 106 (0.0 gives 7, just under 1.0 gives 106), used as the first id
     * of the speed menu entries.
     */
    private fun randomViewIdOffset(): Int {
        return (Math.random() * 100 + 7).toInt()
    }

    /**
     * Reads the screen-cast flag from the app preferences, 0 when unset; onResume passes it to
     * ViewUtils.isFlagOn.
     */
    private fun getScreenCastRestriction(): Int {
        return getSharedPreferences(AppConstants.PREF_NAME, MODE_PRIVATE).getInt(AppConstants.PREF_KEY_RESTRICT_SCREEN_CAST, 0)
    }

    /**
     * Rotates about the centre from fromDegrees to toDegrees and holds the end angle. On end it
     * turns back over reverseDuration ms and swaps in resId. With the defaults and 45 degrees: out
     * in 200 ms, back in 100 ms.
     */
    private fun createRotateAnimation(view: ImageView,
                                      resId: Int,
                                      duration: Long = 200,
                                      reverseDuration: Long = 100,
                                      fromDegrees: Float = 0f,
                                      toDegrees: Float): RotateAnimation {
        return RotateAnimation(
            fromDegrees, toDegrees,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            this.duration = duration
            fillAfter = true
            interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Rotate back to the starting angle and restore the icon
                    val reverse = RotateAnimation(
                        toDegrees, fromDegrees,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    reverse.duration = reverseDuration
                    reverse.fillAfter = true
                    view.startAnimation(reverse)
                    view.setImageResource(resId)
                }
            })
        }
    }

    /**
     * Rebuilds the list with seven options from 0.5X to 2.5X and selects index 1, so selectedSpeed
     * starts as the 1X NORMAL entry rather than null.
     */
    private fun initSpeedOptions() {
        speedOptions = ArrayList()

        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2.0f, "2X"))
        speedOptions.add(SpeedOption(2.25f, "2.25X"))
        speedOptions.add(SpeedOption(2.5f, "2.5X"))

        selectedSpeed = speedOptions.getOrNull(1)
    }
    /**
     * On KitKat and later this uses the sticky immersive flags from setImmersiveUi; on older
     * versions it only hides the status bar. onWindowFocusChanged calls it again whenever focus
     * returns.
     */
    private fun hideSystemUi() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setImmersiveUi()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * Starts a per-second check only for items with a duration or count limit. Items with neither
     * get no timer, so for them playedSeconds does not grow.
     */
    private fun startTimer() {
        var count = 0
        // A rebuilt player starts a new timer, so the old one stops counting.
        timerDisposable?.dispose()
        if (content?.hasDurationLimit == AppConstants.YesNo.YES.value || content?.hasCountLimit == AppConstants.YesNo.YES.value) {
            // timer completes after one second and repeat resubscribes, giving one tick per
            // second. observeOn puts every tick on the main thread, where the player, views and
            // dialogs are touched.
            timerDisposable = Observable.timer(1, TimeUnit.SECONDS).repeat().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (isDeviceRestricted())
                    pausePlayer()
                // count rises only on playing ticks and stops at 6, so it equals 5 from the fifth
                // played second until the sixth.
                if (isPlaying) {
                    playedSeconds += 1
                    if (count <= 5) {
                        count++
                    }
                }

                // Example: durationMillis 90000 and playedSeconds 90 gives 90000 - 90000 = 0, so
                // the dialog opens. showRestrictionDialog disposes this timer, so no later tick
                // repeats it.
                if (content?.hasDurationLimit == AppConstants.YesNo.YES.value && TimeUnit.SECONDS.toMillis(playedSeconds).let { durationMillis - it } <= 0) {
                    showRestrictionDialog()
                }

                // Only offline items with a count limit send the watch update, on ticks where
                // count is 5. count is local, so a rebuilt timer starts again from 0.
                if (count == 5 && content?.hasCountLimit == AppConstants.YesNo.YES.value && isOffline) {
                    sendWatchUpdate()
                }
            }

        }
    }

    /**
     * Must run after bindControllerViews, since every listener here is set on the fields it fills.
     * addListener keeps isPlaying in step with the player.
     */
    private fun setupClickListeners() {
        player?.addListener(this)

        cachedView<PlayerView>(R.id.player_view).visibility = View.VISIBLE
        cachedView<PlayerView>(R.id.player_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        showSpeedMenu()

        speedButton?.setOnClickListener { view -> onSpeedButtonClick(this, view) }

        fullscreenButton?.setOnClickListener { view -> onFullscreenClick(this, view) }
        backButton?.setOnClickListener { view -> onBackClick(this, view) }

        // The rewind and forward buttons get the activity's onTouch, which consumes the DOWN and
        // calls performClick itself on UP.
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)

    }


    /**
     * Builds a non-DRM player: offline from the download request for content.url, online as an HLS
     * stream over the HTTP data source factory. It is called from onCreate, onNewIntent and
     * onResume after a restriction clears. content itself is only read in onCreate, so a new
     * intent changes only the extras read here.
     */
    private fun initPlayer(intent: Intent?) {
        if (isOffline) {
            durationMillis = content?.remainingDuration ?: -1
        }

        // An absent or default abr_algorithm gives adaptive selection, and random gives random
        // selection. Any other value shows an error, finishes the activity and returns before any
        // player is built.
        val abrAlgorithm: ExoTrackSelection.Factory = if (intent?.getStringExtra("abr_algorithm") == null || intent.getStringExtra("abr_algorithm") == "default") {
            AdaptiveTrackSelection.Factory()

        } else {
            if (intent.getStringExtra("abr_algorithm") == "random") {
                RandomTrackSelection.Factory()
            } else {
                showToast(R.string.error_unrecognized_abr_algorithm)
                finish()
                return
            }
        }


        // Player
        val preferExtensionDecoders = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory = (application as ValmeraApplication).buildRenderersFactory(preferExtensionDecoders)
        val trackSelector = DefaultTrackSelector(this, abrAlgorithm)
        // A rebuild (new intent, restore) replaces the player, so the old one is released first.
        player?.release()
        player = SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector)
            .build()

        player?.playWhenReady = true

        cachedView<PlayerView>(R.id.player_view).player = player

        (application as ValmeraApplication).setStreamToken(content?.streamToken ?: "")
        (application as ValmeraApplication).setStreamFlag(if (content?.streamFlag?.let { ViewUtils.isFlagOn(it) } == true) 1 else 0)
        (application as ValmeraApplication).setStreamId(content?.streamId ?: 0)

        // Stays null offline when the tracker has no download for content.url. The player is then
        // not prepared, but the controls and timer are still set up below.
        var mediaSource: MediaSource? = null
        val dataSourceFactory = (application as ValmeraApplication).buildCacheDataSourceFactory()
        val httpDataSourceFactory = (application as ValmeraApplication).buildHttpDataSourceFactory()
        if (isOffline) {
            val downloadRequest = downloadTracker?.getDownloadRequest(Uri.parse(content?.url))
            if (downloadRequest != null) {
                mediaSource = DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory)
            }
        } else {
            mediaSource = HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(content?.url)))
        }

        // Only the flag is reset here; the window flags and orientation set by setFullscreen are
        // left as they are.
        isFullscreen = false
        if (mediaSource != null) {
            player?.setMediaSource(mediaSource)
            player?.prepare()
            // Resumes from content.lastSeek, or from the start when it is null.
            player?.seekTo(content?.lastSeek ?: 0L)
        }

        bindControllerViews()
        setupClickListeners()
        startTimer()
    }

    /**
     * Looks up the controller's views inside the PlayerView and stores them in fields for
     * setupClickListeners, setFullscreen and animateSkip. The title comes from content, and the
     * quality button and remaining-time view are hidden.
     */
    private fun bindControllerViews() {
        controlView = cachedView<PlayerView>(R.id.player_view).findViewById<PlayerControlView>(R.id.exo_controller)
        playButton = controlView?.findViewById<ImageButton>(R.id.exo_play)
        pauseButton = controlView?.findViewById<ImageButton>(R.id.exo_pause)
        rewindButton = controlView?.findViewById<ImageView>(R.id.exo_rew)
        forwardButton = controlView?.findViewById<ImageView>(R.id.exo_ffwd)
        fullscreenButton = controlView?.findViewById<LinearLayout>(R.id.ll_fullscreen)
        progressBar = controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress)
        backButton = controlView?.findViewById<ImageView>(R.id.iv_back)
        qualityButton = controlView?.findViewById<LinearLayout>(R.id.ll_quality)
        speedButton = controlView?.findViewById<LinearLayout>(R.id.ll_speed)
        titleView = controlView?.findViewById<TextView>(R.id.tv_video_title)
        leftTimeView = controlView?.findViewById<TextView>(R.id.tv_left_time)
        fullscreenStateView = controlView?.findViewById<TextView>(R.id.tv_fullscreen_state)
        speedView = controlView?.findViewById<TextView>(R.id.tv_speed)


        titleView?.text = content?.title
        // Reset to 1X on every bind; showSpeedMenu then clicks the selected entry through its
        // listener.
        speedView?.text = getString(R.string.speed, "1X")

        controlView?.findViewById<TextView>(R.id.tv_left_time)?.visibility = ViewUtils.getVisibility(false)

        qualityButton?.visibility = ViewUtils.getVisibility(false)


        cachedView<PlayerView>(R.id.player_view).setUseController(true)

    }


    /**
     * The DRM counterpart of initPlayer, with the same ABR choice read from the activity's own
     * intent. durationMillis is loaded first; the player itself is built later in
     * initPlayerWithSources.
     */
    private fun initPlayerWithDrm() {
        if (isOffline) {
            durationMillis = content?.remainingDuration ?: -1
        }

        val abrAlgorithm: ExoTrackSelection.Factory = if (intent?.getStringExtra("abr_algorithm") == null || intent.getStringExtra("abr_algorithm") == "default") {
            AdaptiveTrackSelection.Factory()

        } else {
            if (intent.getStringExtra("abr_algorithm") == "random") {
                RandomTrackSelection.Factory()
            } else {
                showToast(R.string.error_unrecognized_abr_algorithm)
                finish()
                return
            }
        }

        // The DRM session is built off the main thread, the player is then started on the main scope
        CoroutineScope(Dispatchers.IO).launch {
            // content.id is passed to DrmManagerFactory as its first argument. When it is null, no
            // session manager is built and null is passed on.
            val drmSchemeString = content?.id

            var drmSessionManager : DrmSessionManager? = null

            if (drmSchemeString != null) {
                drmSessionManager = DrmManagerFactory.buildDrmSessionManager(drmSchemeString, content?.drmUrl, content?.licenseUrl, content?.assetId ?: "")
            }

            // Because this launches through coroutineScope, initPlayerWithSources does not run
            // once exitPlayer has cancelled that scope.
            coroutineScope.launch {
                initPlayerWithSources(drmSessionManager, abrAlgorithm)
            }
        }
    }

    /**
     * Inside launch, this is the new coroutine's scope, so HarmfulPackagesCallback sees it as
     * inactive once exitPlayer cancels coroutineScope.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        coroutineScope.launch {
            BlockedPackageChecker(this@ExoPlayerActivity).findHarmfulPackages(blockedPackages, HarmfulPackagesCallback(this, this@ExoPlayerActivity))
        }
    }

    /**
     * Builds the player for a DRM item on the main thread: one source from drmUrl through
     * buildMediaSource, then player creation, preparation and the seek to lastSeek. It finishes
     * with the same view binding and timer start as initPlayer.
     */
    private fun initPlayerWithSources(
        drmSessionManager: DrmSessionManager?,
        abrAlgorithm: ExoTrackSelection.Factory
    ) {
        val preferExtensionDecoders = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory = (application as ValmeraApplication).buildRenderersFactory(preferExtensionDecoders)

        val dataSourceFactory = (application as ValmeraApplication).buildCacheDataSourceFactory()

        // A one-element array, so the loop below runs once and mediaSources[0] is the only source.
        val uri = arrayOf(Uri.parse(content?.drmUrl))

        val mediaSources = arrayOfNulls<MediaSource>(uri.size)

        for (i in uri.indices) {
            buildMediaSource(
                uri = uri[i],
                content?.drmUrl,
                content?.licenseUrl,
                content?.assetId,
                dataSourceFactory,
                drmSessionManager,
                null
            )?.let {
                mediaSources[i] = it
            }
        }
        val mediaSource = mediaSources[0]

        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory).setDrmSessionManagerProvider {
            drmSessionManager!!
        }

        val trackSelector = DefaultTrackSelector(this, abrAlgorithm)
        // A rebuild (new intent, restore) replaces the player, so the old one is released first.
        player?.release()
        player = SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        player?.playWhenReady = true

        cachedView<PlayerView>(R.id.player_view).player = player

        player?.setMediaSource(mediaSource)

        isFullscreen = false

        player?.prepare()
        player?.seekTo(content?.lastSeek ?: 0L)

        bindControllerViews()
        setupClickListeners()
        startTimer()
    }

    /**
     * Sets the alpha of tv_incr_val from the animator's current value, falling back to 0 when it
     * is not a Float; updateRewindAlpha does the same for tv_dcr_val.
     */
    private fun updateForwardAlpha(animator: ValueAnimator) {
        controlView?.findViewById<TextView>(R.id.tv_incr_val)?.alpha = (animator.animatedValue as? Float) ?: 0f
    }

    private fun updateRewindAlpha(animator: ValueAnimator) {
        controlView?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha = (animator.animatedValue as? Float) ?: 0f
    }

    /**
     * A downloaded copy of content.url wins: it is played with the session manager, and uri,
     * drmUrl, licenseUrl and assetId are ignored. Otherwise the type comes from uri alone, since
     * overrideExtension is null at the only call.
     */
    private fun buildMediaSource(
        uri: Uri,
        drmUrl: String?,
        licenseUrl: String?,
        assetId: String?,
        dataSourceFactory: DataSource.Factory,
        drmSessionManager: DrmSessionManager?,
        overrideExtension: String?
    ): MediaSource? {
        val downloadRequest = downloadTracker?.getDownloadRequest(Uri.parse(content?.url))
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(
                downloadRequest,
                dataSourceFactory,
                drmSessionManager
            )
        }

            // inferContentType goes by the URI's extension, or by overrideExtension when given:
            // .mpd gives DASH, .m3u8 gives HLS and .ism gives SmoothStreaming, while plain media
            // files give OTHER. At the only call, uri is parsed from drmUrl, so the DASH branch
            // reads the same address.
            val type: Int = Util.inferContentType(uri, overrideExtension)
            return if (type == com.google.android.exoplayer2.C.TYPE_DASH) {
                println("TYPE DASH")
                // DASH is built from drmUrl rather than uri, using Widevine, licenseUrl as the
                // license URI and assetId Base64-decoded as the key set id. Clear periods also get
                // a DRM session. Other types use uri with no DRM settings.
                DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(
                        MediaItem.Builder()
                            .setUri(Uri.parse(drmUrl))
                            .setDrmSessionForClearPeriods(true)
                            .setDrmUuid(com.google.android.exoplayer2.C.WIDEVINE_UUID)
                            .setDrmLicenseUri(Uri.parse(licenseUrl))
                            .setDrmKeySetId(Base64.decode(assetId, Base64.DEFAULT))
                            .setMimeType(MimeTypes.APPLICATION_MPD)
                            .setDrmSessionForClearPeriods(true)
                            .build()
                    )
            } else if (type == com.google.android.exoplayer2.C.TYPE_SS) {
                    SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
                } else if (type == com.google.android.exoplayer2.C.TYPE_HLS) {
                    HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri))

                } else if (type == com.google.android.exoplayer2.C.TYPE_OTHER) {
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri))

                } else {
                    // Any other inferred type ends the build with an IllegalStateException.
                    throw IllegalStateException("Unsupported type: $type")
                }

    }

    // Views looked up once by id and kept for later calls
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Returns the cached view, or looks it up once and caches it. A null lookup is not cached, so
     * a missing id is searched again on each call. cachedView casts without a check, so the
     * caller's type must match the view's class.
     */
    private fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> cachedView(id: Int): T = findCachedView(id) as T

    /**
     * Asks SubscriberUpdateService to record a watch (type 1), passing one less than
     * remainingCount: 3 sends 2, and a null count sends 0.
     */
    private fun sendWatchUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java).apply {
            putExtra("PARAM_TYPE", 1)
            putExtra("PARAM_ID", content?.id)
            putExtra("PARAM_TIME_STAMP", DateTimeHelper.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
            val count = (content?.remainingCount ?: 1) - 1
            putExtra("PARAM_COUNT", count)
        }
        startService(intent)
    }

    /**
     * Type 2 reports the remaining allowance and position: durationMillis 600000 after 45 played
     * seconds sends 600000 - 45000 = 555000. The position is null when there is no player.
     */
    private fun sendSeekUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java).apply {
            putExtra("PARAM_TYPE", 2)
            putExtra("PARAM_ID", content?.id)
            putExtra("PARAM_TIME_STAMP", DateTimeHelper.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
            putExtra("PARAM_DURATION", durationMillis - TimeUnit.SECONDS.toMillis(playedSeconds))
            putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        }
        startService(intent)
    }


    /**
     * Type 3 carries only the id, time stamp and current position; exitPlayer sends it for items
     * without a duration limit.
     */
    private fun sendStopUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java).apply {
            putExtra("PARAM_TYPE", 3)
            putExtra("PARAM_ID", content?.id)
            putExtra("PARAM_TIME_STAMP", DateTimeHelper.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
            putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        }
        startService(intent)
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode and lays content out behind
     * them. LAYOUT_STABLE keeps the insets fixed as the bars show and hide.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setImmersiveUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Sets the player speed, records it in playbackSpeed and selectedSpeed, and shows the first
     * word of the label, so 1X NORMAL shows as 1X. A null option does nothing.
     */
    private fun applySpeed(speedOption: SpeedOption?) {
        speedOption?.let {
            val parameters = speedOption.speed?.let { speed -> PlaybackParameters(speed) }
            player?.playbackParameters = parameters!!
            val speed = speedOption.speed ?: 1.0f
            playbackSpeed = if (speed > 1.0f) speed else 1.0f
            speedView?.text = getString(R.string.speed, speedOption.label?.split(" ")?.firstOrNull())
            selectedSpeed = speedOption
        }
    }

    /**
     * Builds a full-width popup with one entry per speed option, each with id baseId plus its
     * position. All entries share one SpeedMenuClickListener given the index lookup, applySpeed
     * and the popup. The popup is only shown later, by onSpeedButtonClick.
     */
    private fun showSpeedMenu() {
       if(speedButton==null) return
        val inflater = LayoutInflater.from(this)
        val menuView = inflater.inflate(R.layout.horizontal_popup_menu, null)

        speedPopup = PopupWindow(
            menuView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        speedPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val baseId = randomViewIdOffset()
        val listener = SpeedMenuClickListener(
            { index: Int -> speedOptions.getOrNull(index) },
            { speedOption: SpeedOption? -> applySpeed(speedOption) },
            baseId,
            speedPopup
        )


        // Clears whatever the inflated layout puts in the container before the options are added.
        menuView.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
        var index = 0

        var selectedMenu : View? = null

        speedOptions.forEach { optionItem ->


            val optionView = inflater.inflate(R.layout.menu_item_simple_tv, menuView.findViewById<LinearLayout>(R.id.menu_container), false).apply {
                id = baseId + index
                (this as? TextView)?.text = optionItem.label
                setOnClickListener(listener)
            }

            menuView.findViewById<LinearLayout>(R.id.menu_container)
                ?.addView(optionView)

            index ++


            if(optionItem == selectedSpeed){
                selectedMenu = optionView
            }
        }
        // Clicks the entry matching selectedSpeed so its listener handles the current choice after
        // each rebuild; with no match, nothing is clicked.
        selectedMenu?.performClick()
    }

    /**
     * Pauses and stops the timer before showing the dialog, and shows it only when it is not
     * already visible. Its positive button exits through RestrictionDialogListener.
     */
    private fun showRestrictionDialog() {
        pausePlayer()
        timerDisposable?.dispose()
        restrictionDialog?.let {
            if (!it.isVisible) {
                it.setListener(RestrictionDialogListener(it,this))
                it.show(supportFragmentManager, RestrictionDialog.TAG)
            }
        }
    }


    /**
     * Sets isPlaying directly instead of waiting for onIsPlayingChanged, so the timer counts from
     * the next tick.
     */
    private fun resumePlayer() {
        cachedView<RevolveTextView>(R.id.rotationView).resumeRevolving()
        player?.playWhenReady = true
        isPlaying = true
    }

    /**
     * Called from the back button, onBackPressed, onDestroy and the restriction dialog. Offline
     * items get a final seek or stop update; then the timer and player are released, RESULT_OK is
     * set and coroutineScope is cancelled before finish.
     */
    internal fun exitPlayer() {
        pausePlayer()
        if (isOffline) {
            if (content?.hasDurationLimit == AppConstants.YesNo.YES.value) {
                sendSeekUpdate()
            } else {
                sendStopUpdate()
            }
        }
        timerDisposable?.dispose()
        // Release comes after the updates, which read player.currentPosition.
        player?.release()

        setResult(Activity.RESULT_OK, Intent())

        coroutineScope.cancel()
        finish()
    }

    /**
     * Internal so HarmfulPackagesCallback can stop playback; it is also called by the timer, the
     * lifecycle callbacks and showRestrictionDialog.
     */
    internal fun pausePlayer() {
        cachedView<RevolveTextView>(R.id.rotationView).pauseRevolving()
        player?.playWhenReady = false
        isPlaying = false
    }

    /**
     * Toggles between fullscreen (exit icon, hidden action bar, FLAG_FULLSCREEN, landscape) and
     * normal (enter icon, FLAG_FORCE_NOT_FULLSCREEN, action bar, portrait). The PlayerView fills
     * its parent in both states.
     */
    private fun setFullscreen(enable: Boolean) {
        isFullscreen = enable
        val fullscreenButton = controlView?.findViewById<ImageView>(R.id.iv_fullscreen)
        if (isFullscreen) {
            fullscreenButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit))
            val param = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            cachedView<PlayerView>(R.id.player_view).layoutParams = param
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isFullscreen = true
            fullscreenStateView?.text = getString(R.string.exit_fullscreen)
        } else {
            fullscreenButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter))
            val param = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            supportActionBar?.show()
            cachedView<PlayerView>(R.id.player_view).layoutParams = param
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isFullscreen = false
            fullscreenStateView?.text = getString(R.string.fullscreen)
        }
    }

    /**
     * Shows the speed popup at the bottom of the window that holds the progress bar, and hides the
     * playback controls.
     */
    private fun onSpeedButtonClick(activity: ExoPlayerActivity, view: View) {
        speedPopup?.showAtLocation(controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0)
        controlView?.hide()
    }



    private fun onFullscreenClick(activity: ExoPlayerActivity, view: View) {
        setFullscreen(!isFullscreen)
    }

    private fun onBackClick(activity: ExoPlayerActivity, view: View) {
        exitPlayer()
    }

    // Player.Listener
    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        println("errorListener: " + error.message)
    }

    /**
     * The player reports false while buffering or paused, so those seconds are not added to
     * playedSeconds.
     */
    override fun onIsPlayingChanged(isPlayingArg: Boolean) {
        isPlaying = isPlayingArg
    }

    /**
     * Back goes through exitPlayer, so the final update, release and result happen before
     * finishing.
     */
    override fun onBackPressed() {
        exitPlayer()
    }


    override fun onDestroy() {
        // exitPlayer runs before super, so the final update and release also happen when the
        // activity is destroyed. It cancels coroutineScope, so an exit that already ran is not
        // repeated.
        if (coroutineScope.isActive) exitPlayer()
        super.onDestroy()
    }


    /**
     * Landscape turns fullscreen on and any other orientation turns it off. setFullscreen then
     * locks the matching orientation, and when the system auto-rotate setting is on (1), the lock
     * is lifted again so the device can rotate freely.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(isFullscreen)
        val settingVal = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        if (settingVal == 1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.exoplayer_activity)
        content = intent?.getSerializableExtra("PARAM_CONTENT") as? ContentItem

        restrictionDialog = RestrictionDialog.newInstance("", getString(R.string.ok), resources.getString(R.string.video_restriction_title), resources.getString(R.string.video_restriction_text))

        downloadTracker = (application as ValmeraApplication).getDownloadTracker()
        // A missing or -1 PARAM_TYPE means offline, which is what createIntent's default passes.
        isOffline = intent.getIntExtra("PARAM_TYPE", -1) == -1
        // The speed options must exist before a player build, because showSpeedMenu reads them.
        initSpeedOptions()
        hideSystemUi()
        // Returns before the player is built. onResume then sets pendingRestore and builds the
        // player once the restriction clears.
        if(isDeviceRestricted()) {
            showDeviceRestrictedDialog()
            return
        }
        // A non-empty drmUrl takes the DRM path; otherwise initPlayer gets the launching intent.
        if (ViewUtils.isNotNullOrEmpty(content?.drmUrl)) {
            initPlayerWithDrm()
        } else {
            initPlayer(intent)
        }

        loadBlockedPackages()

    }

    /**
     * Rebuilds the player with the same content, since content is not re-read. Only initPlayer
     * receives the new intent; the DRM path keeps reading the activity's original one, which is
     * not replaced here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (ViewUtils.isNotNullOrEmpty(content?.drmUrl)) {
            initPlayerWithDrm()
        } else {
            initPlayer(intent)
        }

    }

    /**
     * In picture-in-picture the activity is paused but still visible, so playback continues there.
     */
    override fun onPause() {
        super.onPause()
        if (!inPictureInPicture) {
            pausePlayer()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        inPictureInPicture = isInPictureInPictureMode

        cachedView<PlayerView>(R.id.player_view).setUseController(!isInPictureInPictureMode)

    }

    /**
     * With more than one display and the screen-cast flag on, playback is paused and the cast
     * dialog is shown. With a single display, a restricted device pauses and marks pendingRestore;
     * otherwise both dialogs are dismissed, a pending rebuild runs and playback resumes.
     */
    override fun onResume() {
        super.onResume()

        val displayManager = getSystemService(DISPLAY_SERVICE) as DisplayManager
        val displays = displayManager.displays

        if (displays.size > 1) {
            if (ViewUtils.isFlagOn(getScreenCastRestriction())) {
                pausePlayer()
                showScreenCastDialog()
            }
        } else {
            if (isDeviceRestricted()) {
                pendingRestore = true
                pausePlayer()
                showDeviceRestrictedDialog()
            } else {
                dismissDeviceRestrictedDialog()
                dismissScreenCastDialog()
                if (pendingRestore) {
                    pendingRestore = false
                    if (ViewUtils.isNotNullOrEmpty(content?.drmUrl)) {
                        initPlayerWithDrm()
                    } else {
                        initPlayer(intent)
                    }
                }
                resumePlayer()
            }
        }

        loadBlockedPackages()
    }


    /**
     * Always pauses, which covers a closed picture-in-picture window. An offline duration-limited
     * item watched in picture-in-picture also reports its remaining time and position here.
     */
    override fun onStop() {
        super.onStop()
        pausePlayer()

        if (isOffline && inPictureInPicture) {
            if (content?.hasDurationLimit == AppConstants.YesNo.YES.value) {
                sendSeekUpdate()
            }
        }
    }

    /**
     * A DOWN on a rewind or forward button is consumed and marked. The matching UP clears the
     * mark, runs the skip animation and calls performClick, which runs the click handling
     * PlayerControlView put on the button. Other actions return false.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v?.id?.let { clickedViews[it] = true }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (v != null) {
                    if (clickedViews[v.id] == true) {
                        clickedViews[v.id] = false
                        animateSkip(v)
                        v.performClick()
                        return true
                    }
                }
                return false
            }
        }
        return false
    }

    /**
     * Plays the rotate animation and fades the value label: forward only while the position is
     * before the end, rewind only while it is past 0.
     */
    private fun animateSkip(v: View) {
        val animator = ValueAnimator().apply {
            // Eight keyframes over 1500 ms: fade in, hold at full opacity, fade out, with each of
            // the seven steps lasting about 214 ms.
            setFloatValues(0f, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0f)
            duration = 1500L
        }

        if (v.id == forwardButton?.id) {

            // With no player, the left side becomes Long.MAX_VALUE and the right Long.MIN_VALUE,
            // so the forward animation is skipped.
            if((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration ?: Long.MIN_VALUE)) {
                forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                // The blank icon is shown while rotating 45 degrees; createRotateAnimation swaps
                // ic_fforward back in at the end.
                forwardButton?.startAnimation(createRotateAnimation(forwardButton!!, R.drawable.ic_fforward, toDegrees = 45f))

                animator.addUpdateListener { updateForwardAlpha(it) }
                animator.start()
            }
        } else if (v.id == rewindButton?.id) {

            if((player?.currentPosition ?: Long.MAX_VALUE) > 0) {
                rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                rewindButton?.startAnimation(createRotateAnimation(rewindButton!!, R.drawable.ic_rewind, toDegrees = -45f))

                animator.addUpdateListener { updateRewindAlpha(it) }
                animator.start()
            }
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemUi()
    }

    /**
     * Enters picture-in-picture with a 2:1 window when the user leaves the app, on Android O or
     * later and on a device that supports it.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            val pictureInPictureParams = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(2, 1))
                .build()

            // Set before entering, since onPause follows and must see it to keep playing.
            inPictureInPicture = true

            enterPictureInPictureMode(pictureInPictureParams)
        }
    }

}

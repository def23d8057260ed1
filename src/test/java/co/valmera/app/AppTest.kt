package co.valmera.app

import android.content.Context
import org.robolectric.RuntimeEnvironment
import co.valmera.app.data.DataManager
import co.valmera.app.utils.AppConstants
import co.valmera.stubs.StubServer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Runs each test against a fresh stand-in server on 127.0.0.1, with server calls made in line on
 * the main thread so that a screen has its answer when the call returns.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    val app: ValmeraApplication get() = RuntimeEnvironment.getApplication() as ValmeraApplication

    val dataManager: DataManager get() = app.appComponent.dataManager()

    @Before
    fun startServer() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        server = StubServer().start()
    }

    @After
    fun stopServer() {
        server.stop()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Puts a session into the prefs as sign-in would, then loads the user and organisation. */
    fun signIn(token: String, userId: Int, userType: AppConstants.UserType) {
        app.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(DataManager.PREF_KEY_ACCESS_TOKEN, token)
            .putInt(DataManager.PREF_KEY_USER_ID, userId)
            .putInt(DataManager.PREF_KEY_USER_TYPE, userType.value)
            .commit()
        dataManager.syncUserAndOrganization().blockingAwait()
    }

    fun signInStudent() = signIn("student-token", 101, AppConstants.UserType.STUDENT)

    fun signInTutor() = signIn("tutor-token", 201, AppConstants.UserType.TUTOR)

    fun idle() = ShadowLooper.idleMainLooper()
}

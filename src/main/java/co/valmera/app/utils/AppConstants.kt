/*
 * Holds app-wide constants: shared preference names, enums whose value fields carry the numbers or
 * strings exchanged with the server, and a one-line event helper over FirebaseEventManager.
 */
package co.valmera.app.utils

import android.content.Context
import co.valmera.app.analytics.events.firebase.FirebaseEventManager

object AppConstants {

    const val PREF_NAME = "valmera_pref_app"
    const val PREF_KEY_RESTRICT_SCREEN_CAST = "PREF_KEY_RESTRICT_SCREEN_CAST"

    /**
     * Logs the event by name only, with no parameters.
     */
    fun trackEvent(context: Context, eventName: String) {
        FirebaseEventManager.logEvent(context, eventName, null)
    }

    enum class YesNo(val value: Int) { NO(0), YES(1) }

    enum class SignedUpStatus(val value: Int) { NO(0), YES(1) }

    enum class UserInfoType(val value: Int) { MOBILE(1), EMAIL(2), BOTH(3) }

    enum class UserType(val value: Int) { TUTOR(1), STUDENT(2), PARENT(3) }

    enum class QuestionType(val value: String) { SINGLE_SELECT("SINGLE_SELECT"), MULTI_SELECT("MULTI_SELECT") }

    enum class NotificationType(val value: String) {
        BATCH_ANNOUNCEMENT("BATCH_ANNOUNCEMENT"),
        OFFLINE_PAY("OFFLINE_PAY"),
        BATCH_ATTENDANCE("BATCH_ATTENDANCE"),
        CLASS_FEEDBACK("CLASS_FEEDBACK"),
        TEST_MARKS("TEST_MARKS"),
        BATCH_TEST("BATCH_TEST"),
        BATCH_TIMING("BATCH_TIMING"),
        RESOURCE_ADDED("RESOURCE_ADDED")
    }

    /**
     * Each string value equals its constant's name, so value and name give the same text.
     */
    enum class PaymentGateway(val value: String) { RAZORPAY("RAZORPAY"), TAZAPAY("TAZAPAY"), RAPIDPAY("RAPIDPAY") }

    enum class PlayerAction { PLAYER_ACTION_PAUSE, PLAYER_ACTION_RESUME, PLAYER_ACTION_STOP }

    enum class LoginState { LOGGED_OUT, LOGGED_IN }

    /**
     * A bottom tab: value is its menu item id, getName() the screen string the server sends.
     */
    enum class TabScreen(val value: Int, private val screen: String) {
        BATCHES(1, "SCREEN_BATCHES"),
        PROFILE(2, "SCREEN_PROFILE"),
        TIMETABLE(3, "SCREEN_TIMETABLE"),
        REPORTS(4, "SCREEN_REPORTS"),
        STORE_OLD(5, "SCREEN_STORE_OLD"),
        CHATS(6, "SCREEN_CHATS"),
        STORE(7, "SCREEN_STORE"),
        GROW(8, "SCREEN_GROW"),
        HOME(9, "SCREEN_HOME"),
        OTHER(10, "SCREEN_OTHER");

        /**
         * This differs from the enum's name property: HOME.name is "HOME", while HOME.getName() is
         * "SCREEN_HOME".
         */
        fun getName(): String = screen

        companion object {
            /**
             * A null or unknown screen string falls back to OTHER instead of failing. For example,
             * "SCREEN_CHATS" gives CHATS and "x" gives OTHER.
             */
            fun getInstance(screen: String?): TabScreen = values().firstOrNull { it.screen == screen } ?: OTHER

            /**
             * The same fallback applies by id: 4 gives REPORTS, while 0 or 11 gives OTHER.
             */
            fun getInstance(id: Int): TabScreen = values().firstOrNull { it.value == id } ?: OTHER
        }
    }
}

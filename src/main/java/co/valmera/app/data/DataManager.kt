/*
 * All state lives in one private SharedPreferences file: the user and organisation as Gson JSON
 * strings, plus single flags and ids. syncUserAndOrganization runs both requests together and
 * writes nothing unless both succeed. Writes use apply, so reads in this process see them at once
 * while the disk write happens in the background. Getters parse the stored JSON again on every
 * call, so they reflect the latest sync; before any sync they return null or defaults.
 */
package co.valmera.app.data

import android.content.Context
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.UserDetails
import co.valmera.app.data.network.ApiService
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The signed-in session, the user's and organisation's details and app state, kept in the app's
 * preferences, and the server (api).
 */
@Singleton
class DataManager @Inject constructor(context: Context, val api: ApiService) {

    private val prefs = context.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Null when no organisation is stored or it has no theme colour.
     */
    val themeColor: String? get() = getOrganizationDetails()?.themeColor

    /** The user the server last described, else the session's own id and type. */
    fun getCurrentUser(): UserDetails =
        readJson(PREF_KEY_USER, UserDetails::class.java)
            ?: UserDetails(prefs.getInt(PREF_KEY_USER_ID, 0), prefs.getInt(PREF_KEY_USER_TYPE, 0))

    /**
     * Null until a sync has stored the organisation.
     */
    fun getOrganizationDetails(): OrganizationDetails? = readJson(PREF_KEY_ORGANIZATION, OrganizationDetails::class.java)

    /** Fetches the user and the organisation and stores them with the settings the screens read. */
    fun syncUserAndOrganization(): Completable =
        Single.zip(api.getCurrentUser(), api.getOrganization()) { user, org -> user to org }
            .doOnSuccess { (user, org) ->
                prefs.edit()
                    .putString(PREF_KEY_USER, gson.toJson(user))
                    .putString(PREF_KEY_ORGANIZATION, gson.toJson(org))
                    .putBoolean(PREF_KEY_HAS_BATCHES, user.hasBatches == true)
                    .putInt(AppConstants.PREF_KEY_RESTRICT_SCREEN_CAST, org.restrictScreenCast ?: 0)
                    .apply()
            }.ignoreElement()

    /**
     * Reads false when never set, so the null the type allows is never returned.
     */
    fun hasBatches(): Boolean? = prefs.getBoolean(PREF_KEY_HAS_BATCHES, false)

    /**
     * This value holds until the next sync overwrites it with the user's hasBatches.
     */
    fun setHasBatches(hasBatches: Boolean) {
        prefs.edit().putBoolean(PREF_KEY_HAS_BATCHES, hasBatches).apply()
    }

    fun getCurrencySymbol(): String? = getOrganizationDetails()?.currencySymbol

    fun getHelpDeeplink(): DeeplinkModel? = getOrganizationDetails()?.helpAndSupport?.deeplink

    fun shouldRedirectToHelpAndSupport(): Boolean = ViewUtils.isTrue(getOrganizationDetails()?.redirectToHelpAndSupport)

    /**
     * Goes through getCurrentUser, so before a sync it sees the fallback user built from the
     * stored id and type, whose canRecharge is null.
     */
    fun hasRechargePermission(): Boolean = ViewUtils.isTrue(getCurrentUser().canRecharge)

    /** The organisation bars devices with USB debugging on. */
    fun isUsbDebuggingRestricted(): Boolean = ViewUtils.isFlagOn(getOrganizationDetails()?.restrictUsbDebugging ?: 0)

    fun setSurveySubmitted(submitted: Boolean) {
        prefs.edit().putBoolean(PREF_KEY_SURVEY_SUBMITTED, submitted).apply()
    }

    /**
     * Returns null when the key is missing; malformed JSON makes Gson throw JsonSyntaxException
     * rather than return null.
     */
    private fun <T> readJson(key: String, type: Class<T>): T? = prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    /**
     * The id, type and token keys are public so other code can use the same entries in this file;
     * the rest are private to this class.
     */
    companion object {
        /**
         * getCurrentUser reads the id and type only when no user JSON is stored, and each defaults
         * to 0.
         */
        const val PREF_KEY_USER_ID = "PREF_KEY_USER_ID"
        const val PREF_KEY_USER_TYPE = "PREF_KEY_USER_TYPE"
        const val PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN"
        private const val PREF_KEY_USER = "PREF_KEY_USER"
        private const val PREF_KEY_ORGANIZATION = "PREF_KEY_ORGANIZATION"
        private const val PREF_KEY_HAS_BATCHES = "PREF_KEY_HAS_BATCHES"
        private const val PREF_KEY_SURVEY_SUBMITTED = "PREF_KEY_SURVEY_SUBMITTED"
    }
}

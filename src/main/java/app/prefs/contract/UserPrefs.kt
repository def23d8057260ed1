/*
 * Declares the contract through which the app reads and writes user, organisation and session
 * values: identifiers, contact details, auth and refresh tokens, feature flags, counters, display
 * settings and cached server objects. Most values come as a get/set or get/save pair with matching
 * types. A few generic put/get methods take a raw string key instead of a named accessor. The
 * contract does not fix how values are stored or what an unset value reads as, so callers of
 * nullable getters must handle null.
 */
package app.prefs.contract

import co.valmera.app.utils.AppConstants
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

/**
 * Every member is abstract, so adding a method here forces each implementing class to implement it
 * before the code compiles.
 */
interface UserPrefs {
    /**
     * The contract does not say whether this answer comes from the saved token, the value passed
     * to saveLoginState or a separate flag, so check the implementation before relying on it.
     */
    fun isUserLoggedIn(): Boolean

    fun setUserId(value: Int)

    fun getUserName(): String?

    fun setUserEmail(value: String?)

    fun getOrgId(): Int

    fun getTutorId(): Int

    fun setStudentId(value: Int)

    fun setUserMobile(value: String?)

    fun saveUserContact(name: String?, email: String?, mobile: String?)

    /**
     * Replaces the flag map as a whole and accepts null. getFeatureFlags may return null too, so a
     * lookup has to handle both a null map and a missing key.
     */
    fun setFeatureFlags(flags: Map<String, Boolean>?)

    fun getOrgCode(): String?

    fun getParentId(): Int

    fun setOrgName(value: String?)

    fun getOrgLogoUrl(): String?

    fun setUserRole(value: Int)

    fun setFcmToken(value: String?)

    /**
     * This is an Int-keyed counter paired with setCountForType, alongside named counters such as
     * getHomeworkCount. The contract does not say whether a type code and a named counter share
     * storage.
     */
    fun getCountForType(type: Int): Int

    fun getAppVersionCode(): Int

    fun getDeviceId(): String?

    fun getAuthToken(): String?

    fun getRefreshToken(): String?

    fun getFeatureFlags(): Map<String, Boolean>?

    fun getSelectedOrgId(): String?

    fun getMasterData(): String?

    fun saveAuthToken(token: String?)

    fun getUserImageUrl(): String?

    fun getUserCountryCode(): String?

    fun setFirstLaunch(value: Boolean)

    /**
     * Saves the whole OrgSettingsResponse, while single org fields such as the name and logo have
     * their own setters. Nothing in the contract keeps the object and those fields in agreement.
     */
    fun saveOrgSettings(settings: OrgSettingsResponse?)

    fun saveRefreshToken(token: String?)

    fun isFirstLaunch(): Boolean

    fun getSplashVersion(): Int

    fun getUnreadNotificationCount(): Int

    fun saveDeviceId(id: String?)

    fun saveSelectedOrgId(id: String?)

    fun isOnboardingDone(): Boolean

    fun getOrgEmail(): String?

    fun getOrgMobile(): String?

    fun setSplashVersion(version: Int)

    fun saveMasterData(data: String?)

    fun getAppRating(): Float

    fun setUnreadChatCount(value: Int)

    fun getOrgWebsite(): String?

    fun setUserDisplayName(value: String?)

    fun setBatchCount(value: Int)

    fun setCourseCount(value: Int)

    fun setTestCount(value: Int)

    fun isTutor(): Boolean

    fun setStudentCount(value: Int)

    /**
     * getIntForKey, putInt, putString and putBoolean bypass the named accessors. The key is
     * nullable and no key set is defined, so the put and the get must use the same key string.
     */
    fun getIntForKey(key: String?): Int

    fun setParentCount(value: Int)

    fun setPendingTaskCount(value: Int)

    /**
     * Returns the concrete HashSet rather than Set, so callers can mutate the result. Whether such
     * a change persists without a call to setSubscribedTopics depends on the implementation.
     */
    fun getSubscribedTopics(): HashSet<String>?

    fun getPremiumStatus(): Int

    /**
     * This Boolean is declared separately from the Ints of getPremiumStatus and
     * getSubscriptionStatus. Their setters are distinct calls, so updating one does not, by
     * contract, update the others.
     */
    fun isPremiumUser(): Boolean

    fun setSubscriptionStatus(value: Int)

    fun setOnboardingDone(value: Boolean)

    fun setSubscribedTopics(topics: HashSet<String>?)

    fun setLanguageId(value: Int)

    fun setThemeId(value: Int)

    fun setOrgLogoUrl(value: String?)

    fun getCurrencyId(): Int

    fun getSelectedBatchId(): Int

    fun getSelectedCourseId(): Int

    /**
     * Returns only the UtmModel, although saveUtmData also takes a source string, so that source
     * cannot be read back through this getter.
     */
    fun getUtmData(): UtmModel?

    fun isGuestUser(): Boolean

    fun getSessionId(): String?

    fun getSplashApiTime(): Long?

    fun getLastTabIndex(): Int

    fun getReferralCode(): String?

    fun getUserType(): String?

    fun setCouponCode(value: String?)

    fun setVideoQuality(value: Int)

    fun getLastSyncDate(): String?

    fun setDownloadQuality(value: Int)

    fun getAppLanguage(): String?

    fun getDownloadCount(): Int

    fun getParentName(): String?

    fun saveUtmData(utmModel: UtmModel?, source: String?)

    fun setNotificationCount(value: Int)

    fun setLastSyncDate(value: String?)

    fun setAnnouncementCount(value: Int)

    fun getStudentName(): String?

    fun getAttendanceCount(): Int

    fun setNotificationsEnabled(value: Boolean)

    fun getHomeworkCount(): Int

    fun getOrgAddress(): String?

    fun isDarkModeEnabled(): Boolean

    fun getAssignmentCount(): Int

    fun setAppLanguage(value: String?)

    fun saveLoginState(state: AppConstants.LoginState?)

    fun getQuizCount(): Int

    fun setParentName(value: String?)

    fun setStudentName(value: String?)

    fun setOrgAddress(value: String?)

    fun getHelpVideos(): ArrayList<HelpVideoData>?

    fun setHomeworkCount(value: Int)

    fun setCountForType(type: Int, count: Int)

    fun setAttendanceCount(value: Int)

    fun setDarkModeEnabled(value: Boolean)

    fun setAppRating(value: Float)

    fun setAssignmentCount(value: Int)

    fun getAnnouncementCount(): Int

    fun setQuizCount(value: Int)

    fun setOrgEmail(value: String?)

    fun setOrgMobile(value: String?)

    fun setTutorId(value: Int)

    fun getUserId(): Int

    fun getStudentId(): Int

    fun setOrgWebsite(value: String?)

    fun setOrgCode(value: String?)

    fun setSelectedBatchId(value: Int)

    fun setGuestUser(value: Boolean)

    fun getUserRole(): Int

    fun setSessionId(value: String?)

    fun setPremiumUser(value: Boolean)

    fun setTutor(value: Boolean)

    fun getFcmToken(): String?

    fun getStoreState(): GetOverviewModel.States?

    fun isStoreEnabled(): Boolean

    fun getUserMobile(): String?

    fun setSelectedCourseId(value: Int)

    fun setParentId(value: Int)

    fun getUserDisplayName(): String?

    fun getOrgSettings(): OrgSettingsResponse?

    fun setAppVersionCode(value: Int)

    fun setUnreadNotificationCount(value: Int)

    fun setUserCountryCode(value: String?)

    fun setUserName(value: String?)

    fun getCouponCode(): String?

    fun setOrgTagline(value: String?)

    fun getOrgName(): String?

    fun setUserType(value: String?)

    fun saveStaticDataSyncTime(time: Long?)

    fun getBatchCount(): Int

    fun setCurrencyId(value: Int)

    fun setReferralCode(value: String?)

    fun getOrgTagline(): String?

    fun getCourseCount(): Int

    fun getTestCount(): Int

    fun getStudentCount(): Int

    fun setDownloadCount(value: Int)

    fun getParentCount(): Int

    fun setLastOpenedTab(value: Int)

    fun setStoreEnabled(value: Boolean)

    fun setLastLoginDate(value: String?)

    fun setRegistrationStep(value: Int)

    fun setTimezone(value: String?)

    fun putString(key: String?, value: String?)

    fun setAppVersionName(value: String?)

    fun setDeepLink(value: String?)

    fun getDeepLink(): String?

    fun setOrgColor(value: String?)

    fun putBoolean(key: String?, value: Boolean)

    fun setUserGender(value: String?)

    fun setPremiumStatus(value: Int)

    fun setLoginType(value: Int)

    fun setSelectedTestId(value: Int)

    fun getPendingTaskCount(): Int

    fun getThemeId(): Int

    fun getTimezone(): String?

    fun isEmailVerified(): Boolean

    fun setInviteCode(value: String?)

    fun setUserDob(value: String?)

    fun getUnreadChatCount(): Int

    fun setEmailVerified(value: Boolean)

    fun isMobileVerified(): Boolean

    fun setUserLevel(value: Int)

    fun getLoginType(): Int

    fun isProfileComplete(): Boolean

    fun getRegistrationStep(): Int

    fun getLastOpenedTab(): Int

    fun getSubscriptionStatus(): Int

    fun setUserBio(value: String?)

    fun getSelectedTestId(): Int

    fun getAppVersionName(): String?

    fun getLastLoginDate(): String?

    fun setHelpVideos(videos: ArrayList<HelpVideoData>?)

    fun getOrgColor(): String?

    fun setVideoPlaybackSpeed(value: Int)

    fun setMessageCount(value: Int)

    fun getVideoQuality(): Int

    fun getUserGender(): String?

    fun setSupportEmail(value: String?)

    fun setSupportMobile(value: String?)

    fun setMobileVerified(value: Boolean)

    fun setPrivacyUrl(value: String?)

    fun getSupportEmail(): String?

    fun setTermsUrl(value: String?)

    fun getUserDob(): String?

    fun clearSession()

    fun getInviteCode(): String?

    fun setUserAddress(value: String?)

    fun isTourShown(): Boolean

    fun setUserCity(value: String?)

    fun getMessageCount(): Int

    fun putInt(key: String?, value: Int)

    /**
     * Both this setter and getSplashApiTime use Long?, so readers of the recorded time must handle
     * null.
     */
    fun setSplashApiTime(time: Long?)

    fun setTourShown(value: Boolean)

    fun getUserBio(): String?

    fun setProfileComplete(value: Boolean)

    fun getSupportMobile(): String?

    fun getDownloadQuality(): Int

    /**
     * Nullable like the other profile text getters, and setUserAddress accepts null as well.
     */
    fun getUserAddress(): String?
}

package co.valmera.app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

object DeepLinkHelper {

    /**
     * A web deeplink (a URL in paramOne) opens in the browser; a screen named by the class of one of
     * this program's activities opens that activity. Any other screen belongs to another part of
     * the app and is only logged.
     */
    fun openDeeplink(context: Context, deeplink: DeeplinkModel?, userType: Int?) {
        if (deeplink == null) return
        val url = deeplink.paramOne
        val screenClass = try {
            Class.forName(deeplink.screen ?: "").takeIf { Activity::class.java.isAssignableFrom(it) }
        } catch (e: ClassNotFoundException) {
            null
        }
        val intent = when {
            url != null && (url.startsWith("http://") || url.startsWith("https://")) -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
            screenClass != null -> Intent(context, screenClass).putExtra("PARAM_USER_TYPE", userType)
            else -> {
                AppLogger.log("DeepLinkHelper", "Not opened here: ${deeplink.screen}")
                return
            }
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppUtils.logException(e)
        }
    }
}

/*
 * Reports caught exceptions to logcat and Crashlytics, and loads drawables.
 */
package co.valmera.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AppUtils {

    fun logException(e: Exception) {
        Log.e("AppUtils", e.message, e)
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    /**
     * mutate() lets a caller tint this drawable without changing other users of the same resource.
     */
    fun getDrawable(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)?.mutate()
}

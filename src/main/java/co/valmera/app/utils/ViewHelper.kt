/*
 * Every colour setter goes through parse, so a null or malformed colour string takes the fallback
 * instead of throwing.
 */
package co.valmera.app.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide

/** Applies server colours and images to views, with a fallback when a colour is missing or malformed. */
object ViewHelper {

    fun getColor(context: Context, resId: Int): Int = ContextCompat.getColor(context, resId)

    fun setBackgroundColor(view: View, color: String?, fallback: String) {
        // Only the fallback string is parsed without a guard, so it must itself be a valid colour
        // such as "#FFFFFF".
        view.setBackgroundColor(parse(color) ?: Color.parseColor(fallback))
    }

    fun setTextColor(view: TextView, color: String?, fallback: Int) {
        view.setTextColor(parse(color) ?: fallback)
    }

    fun setBackgroundTint(drawable: Drawable?, view: View, color: String?, fallback: Int) {
        if (drawable == null) return
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(parse(color) ?: fallback))
        view.background = wrapped
    }

    fun loadImage(view: ImageView, url: String?, placeholder: Int) {
        // The placeholder shows while the image loads and again if the load fails.
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and named colours. A string
     * like "#12" throws IllegalArgumentException, which becomes null here.
     */
    private fun parse(color: String?): Int? = try {
        color?.let { Color.parseColor(it) }
    } catch (e: IllegalArgumentException) {
        null
    }
}

package co.valmera.app.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import co.valmera.app.ValmeraApplication
import kotlin.random.Random

/**
 * A watermark over the video: shows the signed-in user (unless the layout gives a text) and, while
 * revolving, moves to a new random place inside its parent every few seconds, so a recording
 * always carries it and it can't be cropped out.
 */
class RevolveTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var revolving = false

    private val move = object : Runnable {
        override fun run() {
            val parent = parent as? View
            if (parent != null) {
                x = Random.nextInt(maxOf(1, parent.width - width)).toFloat()
                y = Random.nextInt(maxOf(1, parent.height - height)).toFloat()
            }
            postDelayed(this, MOVE_INTERVAL_MS)
        }
    }

    init {
        if (text.isNullOrEmpty() && !isInEditMode) {
            val user = (context.applicationContext as ValmeraApplication).appComponent.dataManager().getCurrentUser()
            text = user.name ?: user.id.toString()
        }
    }

    fun resumeRevolving() {
        if (!revolving) {
            revolving = true
            post(move)
        }
    }

    fun pauseRevolving() {
        revolving = false
        removeCallbacks(move)
    }

    override fun onDetachedFromWindow() {
        pauseRevolving()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val MOVE_INTERVAL_MS = 3000L
    }
}

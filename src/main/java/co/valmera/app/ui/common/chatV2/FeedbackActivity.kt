/*
 * Shows a titled screen whose whole content is a single TextView with the feedback message. It
 * reads no extras and keeps no state.
 */
package co.valmera.app.ui.common.chatV2

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R

/** The class feedback the server says is pending. */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.feedback_title)
        setContentView(TextView(this).apply { setText(R.string.feedback_message) })
    }
}

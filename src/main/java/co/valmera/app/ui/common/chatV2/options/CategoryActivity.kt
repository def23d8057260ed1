package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R

/** The chat categories the student is asked to pick from when the server says it is pending. */
class CategoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.category_title)
        setContentView(TextView(this).apply {
            setText(if (intent.getBooleanExtra("IS_FROM_STUDENT", false)) R.string.category_message_student else R.string.category_message)
        })
    }
}

/*
 * Shows one line of text naming the tab and item it was opened for. start() puts both values under
 * the keys that onCreate reads back, so callers should open it through start().
 */
package co.valmera.app.ui.common.freeresources

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R

/** The free study material, opened at a tab and an item. */
class FreeResourcesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.free_resources_title)
        setContentView(TextView(this).apply {
            // The tab name fills the string's first argument and the id fills its second; a
            // missing extra comes through as null.
            text = getString(R.string.free_resources_opened, intent.getStringExtra(PARAM_TAB_NAME), intent.getStringExtra(PARAM_ID))
        })
    }

    companion object {
        const val PARAM_TAB_NAME = "PARAM_TAB_NAME"
        const val PARAM_ID = "PARAM_ID"

        fun start(context: Context, tabName: String?, id: String?) {
            context.startActivity(Intent(context, FreeResourcesActivity::class.java).putExtra(PARAM_TAB_NAME, tabName).putExtra(PARAM_ID, id))
        }
    }
}

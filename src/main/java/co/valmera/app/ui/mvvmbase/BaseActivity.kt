/*
 * Fixes the startup order for subclasses: onCreate sets the layout from getLayoutId, then calls
 * setupViews with the saved state, so views exist before setup runs.
 */
package co.valmera.app.ui.mvvmbase

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    private val  views = mutableMapOf<Int, View>()

    abstract fun getLayoutId(): Int
    abstract fun setupViews(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setupViews(savedInstanceState)
    }

}

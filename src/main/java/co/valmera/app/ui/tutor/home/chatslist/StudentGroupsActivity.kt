/*
 * Shows the chat list fragment as the only content under a toolbar titled for student groups, and
 * answers the fragment's Listener query with multi-select off. onCreate sets the layout, then the
 * toolbar, then adds the fragment on a first start.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_student_groups.*

class StudentGroupsActivity : BaseActivity(), ChatsListFragment.Listener {
    override fun isMultiSelectEnabled(): Boolean {
        return false
    }

    // Must run after setContentView, because toolbar is looked up from the inflated layout.
    fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_student_groups)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_groups)

        setupToolbar()

        // The list fragment fills frameLayout and is the only content of this screen. A recreated
        // screen gets it back from its saved state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, ChatsListFragment.newInstance(true, 2))
                .commit()
    }

    // The toolbar's up arrow arrives as android.R.id.home and is handled like the back key; other
    // items fall through to the base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home)
        {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}

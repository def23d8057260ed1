/*
 * Finds each view of the student home layout once, when built, and keeps it in a field. The
 * constructor is private, so inflate() is the only way to get one. It inflates with no parent, so
 * nothing is attached until the root is set as the content.
 */
package co.valmera.app.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

/** The views of activity_student_home. */
class ActivityStudentHomeBinding private constructor(val root: View) {

    val viewPagerHome: ViewPager = root.findViewById(R.id.viewPagerHome)
    val bottomView: BottomNavigationView = root.findViewById(R.id.bottomView)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val fabAction: FloatingActionButton = root.findViewById(R.id.fabAction)
    /**
     * The included card's root must be a ConstraintLayout, or building this binding throws
     * ClassCastException.
     */
    val layoutStickyCard = LayoutStickyCardBinding(root.findViewById(R.id.layoutStickyCard))

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityStudentHomeBinding(inflater.inflate(R.layout.activity_student_home, null, false))
    }
}

package co.valmera.app.ui.common.utils.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The home pages, each under its tab's screen name. */
class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val screens = ArrayList<String?>()

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = screens[position]

    fun addFragment(fragment: Fragment, title: String?) {
        fragments.add(fragment)
        screens.add(title)
        notifyDataSetChanged()
    }

    /** The page of that screen; for a screen with no page yet, the position its page will get. */
    fun getTabPosition(screen: String?): Int = screens.indexOf(screen).takeIf { it >= 0 } ?: screens.size

    companion object {
        /** The page the fragment manager restored at that position of the pager, if any. */
        fun findFragment(fm: FragmentManager, viewPagerId: Int, position: Int): Fragment? =
            fm.findFragmentByTag("android:switcher:$viewPagerId:$position")
    }
}

package co.valmera.app.ui.student.dashboard

import co.valmera.app.ui.base.BaseFragment

/** The student's reports. */
class StudentDashboardFragment : BaseFragment() {

    override val listName = "reports"

    /** Reports change as classes go on, so a loaded dashboard reloads each time it is shown. */
    fun onDashboardVisible() {
        if (isDataLoaded() && view != null) fetchItems()
    }

    companion object {
        fun newInstance(): StudentDashboardFragment = StudentDashboardFragment()
    }
}

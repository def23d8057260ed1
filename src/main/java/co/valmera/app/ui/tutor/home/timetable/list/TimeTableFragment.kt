package co.valmera.app.ui.tutor.home.timetable.list

import android.widget.ListView
import co.valmera.app.ui.base.BaseFragment

/** The student's class timetable. */
class TimeTableFragment : BaseFragment() {

    interface Listener

    override val listName = "timetable"

    /** Back to the first class whenever the pager moves. */
    fun resetOnPageChange() {
        (view as? ListView)?.setSelection(0)
    }

    companion object {
        fun newInstance(): TimeTableFragment = TimeTableFragment()
    }
}

package co.valmera.app.ui.student.attendance

import androidx.fragment.app.Fragment

/** The batch attendance page; notifications name it as the screen to open. */
class StudentAttendanceFragment : Fragment() {

    companion object {
        const val TAG = "StudentAttendanceFragment"
    }
}

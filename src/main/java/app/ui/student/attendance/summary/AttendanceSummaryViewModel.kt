/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.student.attendance.summary

import androidx.lifecycle.ViewModel

class AttendanceSummaryViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.live

import androidx.lifecycle.ViewModel

class LiveStudentCourseViewModel : ViewModel()

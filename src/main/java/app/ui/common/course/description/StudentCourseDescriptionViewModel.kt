/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.course.description

import androidx.lifecycle.ViewModel

class StudentCourseDescriptionViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.study.syllabus

import androidx.lifecycle.ViewModel

class SyllabusFragmentViewModel : ViewModel()

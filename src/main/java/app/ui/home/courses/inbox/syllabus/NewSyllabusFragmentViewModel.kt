/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.inbox.syllabus

import androidx.lifecycle.ViewModel

class NewSyllabusFragmentViewModel : ViewModel()

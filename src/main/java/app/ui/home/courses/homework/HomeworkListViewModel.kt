/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.homework

import androidx.lifecycle.ViewModel

class HomeworkListViewModel : ViewModel()

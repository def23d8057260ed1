/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.homework

import androidx.lifecycle.ViewModel

class HomeworkSolutionViewModel : ViewModel()

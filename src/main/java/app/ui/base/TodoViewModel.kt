/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.base

import androidx.lifecycle.ViewModel

class TodoViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.start.shared.dashboard.home

import androidx.lifecycle.ViewModel

class HomePageViewModel : ViewModel()

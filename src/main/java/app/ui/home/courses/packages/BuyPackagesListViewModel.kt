/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.packages

import androidx.lifecycle.ViewModel

class BuyPackagesListViewModel : ViewModel()

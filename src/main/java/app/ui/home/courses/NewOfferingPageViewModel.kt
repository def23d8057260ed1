/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses

import androidx.lifecycle.ViewModel

class NewOfferingPageViewModel : ViewModel()

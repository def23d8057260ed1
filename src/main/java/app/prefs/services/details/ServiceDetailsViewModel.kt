/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.prefs.services.details

import androidx.lifecycle.ViewModel

class ServiceDetailsViewModel : ViewModel()

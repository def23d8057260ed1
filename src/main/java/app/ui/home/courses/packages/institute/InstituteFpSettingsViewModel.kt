/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.packages.institute

import androidx.lifecycle.ViewModel

class InstituteFpSettingsViewModel : ViewModel()

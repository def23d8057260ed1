/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.profile.settings.preferences

import androidx.lifecycle.ViewModel

class PreferencesFragmentViewModel : ViewModel()

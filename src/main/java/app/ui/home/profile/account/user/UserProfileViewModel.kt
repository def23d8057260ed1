/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.profile.account.user

import androidx.lifecycle.ViewModel

class UserProfileViewModel : ViewModel()

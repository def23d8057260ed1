/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.misc

import androidx.lifecycle.ViewModel

class BannedUserQRViewModel : ViewModel()

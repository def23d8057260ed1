/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.store.verification

import androidx.lifecycle.ViewModel

class UserVerificationViewModel : ViewModel()

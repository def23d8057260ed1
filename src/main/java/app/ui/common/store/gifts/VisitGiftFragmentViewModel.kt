/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.store.gifts

import androidx.lifecycle.ViewModel

class VisitGiftFragmentViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.store.guides

import androidx.lifecycle.ViewModel

class GuideListingViewModel : ViewModel()

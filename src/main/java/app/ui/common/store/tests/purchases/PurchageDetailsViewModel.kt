/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.store.tests.purchases

import androidx.lifecycle.ViewModel

class PurchageDetailsViewModel : ViewModel()

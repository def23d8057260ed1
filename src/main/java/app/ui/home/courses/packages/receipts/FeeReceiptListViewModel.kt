/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.packages.receipts

import androidx.lifecycle.ViewModel

class FeeReceiptListViewModel : ViewModel()

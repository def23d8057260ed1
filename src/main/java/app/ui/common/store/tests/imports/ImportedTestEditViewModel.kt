/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.store.tests.imports

import androidx.lifecycle.ViewModel

class ImportedTestEditViewModel : ViewModel()

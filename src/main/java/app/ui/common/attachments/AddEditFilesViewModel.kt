/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.attachments

import androidx.lifecycle.ViewModel

class AddEditFilesViewModel : ViewModel()

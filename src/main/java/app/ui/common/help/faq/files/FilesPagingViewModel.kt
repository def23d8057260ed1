/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.help.faq.files

import androidx.lifecycle.ViewModel

class FilesPagingViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.help.faq

import androidx.lifecycle.ViewModel

class FAQsViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.info.section

import androidx.lifecycle.ViewModel

class SectionViewModel : ViewModel()

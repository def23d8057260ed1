/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.content

import androidx.lifecycle.ViewModel

class ContentChaptersViewModel : ViewModel()

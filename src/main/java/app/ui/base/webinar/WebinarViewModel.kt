/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.base.webinar

import androidx.lifecycle.ViewModel

class WebinarViewModel : ViewModel()

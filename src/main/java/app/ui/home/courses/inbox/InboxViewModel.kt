/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.inbox

import androidx.lifecycle.ViewModel

class InboxViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.courses.chat

import androidx.lifecycle.ViewModel

class ChatViewModel : ViewModel()

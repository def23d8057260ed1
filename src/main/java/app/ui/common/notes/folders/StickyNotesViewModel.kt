/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.notes.folders

import androidx.lifecycle.ViewModel

class StickyNotesViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.home.misc.chapters

import androidx.lifecycle.ViewModel

class ChapterTopicDetailViewModel : ViewModel()

/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.common.studymaterial

import androidx.lifecycle.ViewModel

class StudyMaterialViewModel : ViewModel()

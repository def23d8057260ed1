/*
 * A view model with no state or logic; ViewModelFactory rejects it.
 */
package app.ui.student.idcard

import androidx.lifecycle.ViewModel

class IDCardViewModel : ViewModel()

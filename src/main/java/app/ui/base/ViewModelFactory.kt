/*
 * Matches the requested class exactly against three view models. Each one gets the shared
 * DataManager, and the home one also gets the Context. Any other class, subclasses included,
 * throws IllegalArgumentException. The unchecked cast to T holds because each branch builds the
 * very class it matched.
 */
package app.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.main.ui.student.kyc.StudentKycViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.ui.student.home.StudentHomeViewModel
import core.app.main.ui.tutor.batchdetails.students.add.contacts.ErrorListViewModel
import android.content.Context
import javax.inject.Inject

/** Creates the screens' view models with what they need. */
class ViewModelFactory @Inject constructor(private val context: Context, private val dataManager: DataManager) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        StudentHomeViewModel::class.java -> StudentHomeViewModel(context, dataManager)
        StudentKycViewModel::class.java -> StudentKycViewModel(dataManager)
        ErrorListViewModel::class.java -> ErrorListViewModel(dataManager)
        else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
    } as T
}

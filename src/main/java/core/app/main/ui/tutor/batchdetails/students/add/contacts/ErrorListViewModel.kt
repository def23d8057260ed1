/*
 * Holds the batch code and resends the students of a contact error list to that batch.
 * updateStudents builds the request, and ApiResource.load runs it; each value it hands back goes
 * into a LiveData that the screen observes through getUpdateStudentsResponse.
 */
package core.app.main.ui.tutor.batchdetails.students.add.contacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.UserDetails
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.ui.base.ApiResource
import io.reactivex.disposables.CompositeDisposable

/**
 * Sends the students of a contact error list to their batch again. The screen calls this inside
 * with(viewModel), so it declares none of the activity's names (showLoading, setResult, finish, intent, ...).
 */
class ErrorListViewModel(private val dataManager: DataManager) : ViewModel() {

    /**
     * This is set by setBatchCode before updateStudents. If it is never set, the request goes out
     * with a null code.
     */
    private var code: String? = null
    private val updateStudentsResponse = MutableLiveData<ApiResource<BaseResponseModel>>()
    private val disposables = CompositeDisposable()

    fun setBatchCode(batchCode: String?) {
        code = batchCode
    }

    fun getUpdateStudentsResponse(): LiveData<ApiResource<BaseResponseModel>> = updateStudentsResponse

    fun updateStudents(students: ArrayList<ContactErrorModel>) {
        // The students go in the body under the single key "students".
        val call = dataManager.api.updateStudents(code, mapOf("students" to students))
        disposables.add(ApiResource.load(call) { updateStudentsResponse.value = it })
    }

    fun getOrganizationDetails(): OrganizationDetails? = dataManager.getOrganizationDetails()

    fun getCurrentUser(): UserDetails = dataManager.getCurrentUser()

    fun getDataManager(): DataManager = dataManager

    /**
     * Clearing disposes any pending call, so no result is set after the screen is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }
}

/*
 * Each request goes through ApiResource.load, and the callback posts each result to one of two
 * LiveData streams: the loaded survey or the submit outcome. Screens observe these through
 * read-only getters. Every subscription is added to one CompositeDisposable, which onCleared
 * clears, so requests still in flight stop reporting once the view model is gone.
 */
package app.core.main.ui.student.kyc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import co.valmera.app.ui.base.ApiResource
import io.reactivex.disposables.CompositeDisposable

/** Loads a KYC survey from the server and submits the student's answers to it. */
class StudentKycViewModel(private val dataManager: DataManager) : ViewModel() {

    private val surveyLiveData = MutableLiveData<ApiResource<SurveyResponseData>>()
    private val submitLiveData = MutableLiveData<ApiResource<BaseResponseModel>>()
    private val disposables = CompositeDisposable()

    fun getDataManager(): DataManager = dataManager

    fun getSurveyLiveData(): LiveData<ApiResource<SurveyResponseData>> = surveyLiveData

    fun getSubmitLiveData(): LiveData<ApiResource<BaseResponseModel>> = submitLiveData

    fun fetchSurvey(surveyId: String?) {
        disposables.add(ApiResource.load(dataManager.api.getSurvey(surveyId)) { surveyLiveData.value = it })
    }

    /** Sends every question's chosen option ids, empty ones included: {"answers": {questionId: [optionIds]}}. */
    fun submitSurvey(selected: HashMap<String, HashSet<String>>, surveyId: String?) {
        // Sets become lists in their own iteration order. For example, {"q1": {"a", "b"}} is sent
        // as {"answers": {"q1": ["a", "b"]}}.
        val body = mapOf("answers" to selected.mapValues { it.value.toList() })
        disposables.add(ApiResource.load(dataManager.api.submitSurvey(surveyId, body)) { submitLiveData.value = it })
    }

    override fun onCleared() {
        disposables.clear()
    }
}

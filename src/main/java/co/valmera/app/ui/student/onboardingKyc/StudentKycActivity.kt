/*
 * Shows a survey screen: onCreate builds the view model and binding, hides the root, observes
 * fetch and submit states, then requests the survey by the intent's id. On a successful fetch,
 * preselected answers are copied into selectedOptions and singleSelectIndexes, and both maps go to
 * the adapter. onOptionsSelected then updates the answers. Submitting sends selectedOptions with
 * the survey id, and success marks the survey submitted and closes the screen. When
 * PARAM_SCREEN_BLOCKED is "true", the back button is hidden and back submits instead of closing.
 */
package co.valmera.app.ui.student.onboardingKyc

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.databinding.ActivityStudentKycBinding
import co.valmera.app.ui.base.ApiErrorException
import co.valmera.app.ui.base.ApiResource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import app.core.main.ui.student.kyc.SurveyOptionListener
import app.core.main.ui.student.kyc.StudentKycViewModel
import app.core.main.ui.student.kyc.SurveyQuestionAdapter
import co.valmera.app.utils.AppConstants

class StudentKycActivity : BaseActivity(), SurveyOptionListener {

    private lateinit var binding: ActivityStudentKycBinding
    private lateinit var viewModel: StudentKycViewModel
    private var adapter: SurveyQuestionAdapter? = null
    private var surveyResponse: SurveyResponseData? = null
    private val viewMap = mutableMapOf<Int, View>()
    private var selectedOptions: HashMap<String, HashSet<String>> = HashMap()
    private var singleSelectIndexes: HashMap<String, Int> = HashMap()

    companion object {
        const val PARAM_SURVEY_ID = "PARAM_SURVEY_ID"
        const val PARAM_SCREEN_BLOCKED = "PARAM_SCREEN_BLOCKED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so it must be inflated before setContentView reads binding.root.
        // Observers are registered before the fetch starts.
        initViewModelAndBinding()
        setContentView(binding.root)
        // The root stays hidden until bindSurveyViews shows it after a successful fetch.
        binding.root.visibility = View.GONE
        observeViewModel()
        viewModel.fetchSurvey(intent.getStringExtra(PARAM_SURVEY_ID))
    }

    private fun initViewModelAndBinding() {
        // Injection runs before the ViewModelProvider call that reads viewModelFactory.
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(StudentKycViewModel::class.java)
        binding = ActivityStudentKycBinding.inflate(layoutInflater)
    }

    private fun observeViewModel() {
        viewModel.getSurveyLiveData().observe(this, Observer {
            onSurveyStateChanged(it)
        })

        viewModel.getSubmitLiveData().observe(this, Observer {
            onSubmitStateChanged(it)
        })
    }

    private fun onSurveyStateChanged(resource: ApiResource<SurveyResponseData>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                hideLoading()
                surveyResponse = resource.data
                // Selections are filled before binding, so the adapter is built with maps that
                // already hold the preselected answers.
                populateSelections()
                bindSurveyViews()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                // The message is null when the error is not an ApiErrorException. The screen
                // closes because there is nothing to show.
                showToast((resource.error as? ApiErrorException)?.retrofitException?.errorMessage)
                finish()
            }

            ResourceStatus.LOADING -> {
                showLoading()
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun onSubmitStateChanged(resource: ApiResource<BaseResponseModel>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                hideLoading()
                showToast(resource.data?.message)
                // The submitted flag is stored only after the server reports success.
                viewModel.getDataManager().setSurveySubmitted(true)
                finish()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showToast((resource.error as? ApiErrorException)?.retrofitException?.errorMessage)
                val errorCode = (resource.error as? ApiErrorException)?.retrofitException?.code
                // A 400 keeps the screen open so the answers can be changed. Any other code, or a
                // null code from a non-ApiErrorException error, closes it.
                if (errorCode==400) {
                    // Do nothing
                }else{
                    finish()
                }
            }

            ResourceStatus.LOADING -> {
                showLoading()
            }

            else -> {
                // do nothing

            }
        }
    }

    private fun bindSurveyViews() {
        binding.root.visibility = View.VISIBLE
        binding.titleText.text = surveyResponse?.headerInfo?.title
        val instruction = surveyResponse?.headerInfo?.instruction
        // The instruction view is hidden when the text is null or empty.
        if (instruction.isNullOrEmpty()) {
            binding.instructionText.visibility = View.GONE
        } else {
            binding.instructionText.text = instruction
        }

        val isScreenBlocked: String? = intent.getStringExtra(PARAM_SCREEN_BLOCKED)
        // Kotlin's nullable equals returns false for null, so a missing extra shows the back
        // button. Only the exact string "true" hides it.
        binding.backButton.visibility = ViewUtils.getVisibility(!isScreenBlocked.equals("true"))

        // If questions is null, the adapter is null and the list shows nothing.
        adapter = surveyResponse?.questions?.let {
            SurveyQuestionAdapter(this, it, this, selectedOptions, singleSelectIndexes)
        }
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        // Listeners are attached only after a successful fetch, so submit cannot fire before the
        // survey is loaded.
        binding.submitButton.setOnClickListener { onSubmitClicked(it) }
        binding.backButton.setOnClickListener { onBackClicked(it) }
    }

    override fun onOptionsSelected(questionId: String, options: HashSet<String>) {
        // The incoming set replaces the question's previous set entirely.
        selectedOptions[questionId] = options
    }

    private fun onSubmitClicked(view: View) {
        viewModel.submitSurvey(selectedOptions, intent.getStringExtra(PARAM_SURVEY_ID))
    }

    private fun onBackClicked(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        val isScreenBlocked: String? = intent.getStringExtra(PARAM_SCREEN_BLOCKED)
        // On a blocked screen, leaving depends on the submit result: success finishes, while a 400
        // keeps the user here.
        if (isScreenBlocked.equals("true")) {
            viewModel.submitSurvey(selectedOptions, intent.getStringExtra(PARAM_SURVEY_ID))
        } else {
            finish()
        }
    }

    /**
     * Example: a single-select question "q1" whose options are [a unselected, b selected with id
     * "b2"] yields selectedOptions["q1"]={"b2"} and singleSelectIndexes["q1"]=1.
     */
    private fun populateSelections() {
        surveyResponse?.let { response ->
            response.questions.forEach { question ->
                val set = HashSet<String>()
                question.options.forEachIndexed { index, option ->
                    if (option.isSelected) {
                        // An option with a null id is skipped here, but its index is still
                        // recorded for single-select questions.
                        option.id?.let { set.add(it) }
                        if (question.type == AppConstants.QuestionType.SINGLE_SELECT.value) {
                            question.id?.let { singleSelectIndexes[it] = index }
                        }
                    }
                }
                // Every question with a non-null id gets an entry, possibly an empty set. A
                // duplicate id keeps the last question's set.
                question.id?.let { selectedOptions[it] = set }
            }
        }
    }
}

package app.core.main.ui.student.kyc

/** Told the whole set of chosen option ids each time a question's answer changes. */
interface SurveyOptionListener {
    fun onOptionsSelected(questionId: String, options: HashSet<String>)
}

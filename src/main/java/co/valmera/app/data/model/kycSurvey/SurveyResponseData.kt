/*
 * A survey: an optional header title and instruction, and its questions. Each question has an id,
 * text, type string and options, and the lists default to empty. SurveyQuestionAdapter checks
 * options from its own maps, never from isSelected.
 */
package co.valmera.app.data.model.kycSurvey

class SurveyResponseData(val headerInfo: HeaderInfo? = null, val questions: List<Question> = emptyList()) {

    class HeaderInfo(val title: String? = null, val instruction: String? = null)

    class Question(
        val id: String? = null,
        val text: String? = null,
        val type: String? = null,
        val options: List<Option> = emptyList()
    )

    class Option(val id: String? = null, val text: String? = null, val isSelected: Boolean = false)
}

/*
 * The host's two maps, not the widgets, hold the answers. A bind rebuilds a row's buttons and then
 * checks them from the maps. A click updates the maps first, then re-checks the row's buttons from
 * them, and only then calls the listener. The maps are the host's own objects, so the host sees
 * every write without a callback. A row scrolled back into view shows its earlier choice.
 */
package app.core.main.ui.student.kyc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.kycSurvey.SurveyResponseData.Question
import co.valmera.app.utils.AppConstants

/**
 * One row per question: its text and its options, radio buttons for a single-select question (one
 * answer) and check boxes otherwise (many). The rows start from, and keep up to date, the host's
 * selectedOptions (question id to option ids) and singleSelectIndexes (question id to the chosen
 * option's index), and report every change to the listener.
 */
class SurveyQuestionAdapter(
    private val context: Context,
    private val questions: List<Question>,
    private val listener: SurveyOptionListener,
    private val selectedOptions: HashMap<String, HashSet<String>>,
    private val singleSelectIndexes: HashMap<String, Int>
) : RecyclerView.Adapter<SurveyQuestionAdapter.QuestionViewHolder>() {

    /**
     * Looks up the two views once per inflated row, so rebinding a recycled holder does not search
     * the layout again.
     */
    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionText: TextView = view.findViewById(R.id.questionText)
        val optionsLayout: LinearLayout = view.findViewById(R.id.optionsLayout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_survey_question, parent, false))

    override fun getItemCount() = questions.size

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val question = questions[position]
        val single = question.type == AppConstants.QuestionType.SINGLE_SELECT.value
        holder.questionText.text = question.text
        // Holders are recycled, so without this the previous question's buttons would stay above
        // the new ones.
        holder.optionsLayout.removeAllViews()
        val buttons = question.options.mapIndexed { index, option ->
            val button: CompoundButton = if (single) RadioButton(context) else CheckBox(context)
            button.text = option.text
            // The list being built is not assigned yet, so the click re-reads the row's children
            // at click time. isChecked is read after the button has toggled itself. A radio button
            // does not uncheck on click, so for single-select this is always true.
            button.setOnClickListener { onOptionClicked(question, index, button.isChecked, single, optionButtons(holder)) }
            holder.optionsLayout.addView(button)
            button
        }
        // The radio buttons are not in a RadioGroup, so only showSelection keeps a single-select
        // row to one checked button.
        showSelection(question, single, buttons)
    }

    /**
     * Casts each child to CompoundButton, which holds as long as onBindViewHolder adds nothing
     * else to optionsLayout.
     */
    private fun optionButtons(holder: QuestionViewHolder) =
        (0 until holder.optionsLayout.childCount).map { holder.optionsLayout.getChildAt(it) as CompoundButton }

    private fun onOptionClicked(question: Question, index: Int, checked: Boolean, single: Boolean, buttons: List<CompoundButton>) {
        // A question without an id is ignored: nothing is stored, redrawn or reported.
        val questionId = question.id ?: return
        val optionId = question.options[index].id
        // Single-select starts from an empty set, so the new choice replaces the old one.
        // Multi-select copies the stored set, so the listener gets a fresh set on each click. For
        // example, with {a} stored, checking b gives {a, b}; unchecking a then gives {b}.
        val options = if (single) HashSet() else HashSet(selectedOptions[questionId] ?: HashSet())
        // An option with a null id adds nothing when checked.
        if (checked) optionId?.let { options.add(it) } else options.remove(optionId)
        // Radio buttons are checked by this stored index, not by option id, so the choice shows
        // even when the option has no id.
        if (single) singleSelectIndexes[questionId] = index
        selectedOptions[questionId] = options
        showSelection(question, single, buttons)
        listener.onOptionsSelected(questionId, options)
    }

    private fun showSelection(question: Question, single: Boolean, buttons: List<CompoundButton>) {
        val selected = question.id?.let { selectedOptions[it] }
        val singleIndex = question.id?.let { singleSelectIndexes[it] }
        // A question with no id or no stored entry shows every button unchecked.
        buttons.forEachIndexed { index, button ->
            button.isChecked = if (single) index == singleIndex else selected?.contains(question.options[index].id) == true
        }
    }
}

/*
 * Binds each ContactErrorModel to a row of item_error_list. The holder looks up its three text
 * views once, so binding only sets texts.
 */
package core.app.main.ui.tutor.batchdetails.students.errors.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel

/** One row per refused contact: name, number and the reason. */
class ErrorListAdapter(private val errors: ArrayList<ContactErrorModel>) : RecyclerView.Adapter<ErrorListAdapter.ErrorViewHolder>() {

    class ErrorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.nameText)
        val numberText: TextView = view.findViewById(R.id.numberText)
        val errorText: TextView = view.findViewById(R.id.errorText)
    }

    /**
     * Passing false lets RecyclerView attach the row itself; the parent is given only for its
     * layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ErrorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_error_list, parent, false))

    /**
     * The adapter holds the caller's list itself, so changes to it show after a notify call.
     */
    override fun getItemCount() = errors.size

    override fun onBindViewHolder(holder: ErrorViewHolder, position: Int) {
        val contact = errors[position]
        holder.nameText.text = contact.name
        holder.numberText.text = contact.mobile
        holder.errorText.text = contact.error
    }
}

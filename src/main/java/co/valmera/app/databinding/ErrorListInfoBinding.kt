package co.valmera.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

/**
 * Hand-written view binding of error_list_info. The screen uses it inside with(binding), so no field
 * may share a name with the activity's own members (adapter, header, footer, resources, ...).
 */
class ErrorListInfoBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val headerText: TextView = root.findViewById(R.id.headerText)
    val errorCountText: TextView = root.findViewById(R.id.errorCountText)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val footerLayout: View = root.findViewById(R.id.footerLayout)
    val footerDescription: TextView = root.findViewById(R.id.footerDescription)
    val footerButton: Button = root.findViewById(R.id.footerButton)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ErrorListInfoBinding(inflater.inflate(R.layout.error_list_info, null, false))
    }
}

/*
 * Looks up the KYC screen's views once, at construction, and exposes them as fields. Build it only
 * through inflate(), which inflates the layout unattached.
 */
package co.valmera.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

/** Hand-written view binding of activity_student_kyc. */
class ActivityStudentKycBinding private constructor(val root: View) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val instructionText: TextView = root.findViewById(R.id.instructionText)
    /**
     * Typed as plain View, so the layout may use any view class here, but only View methods such
     * as click listeners are reachable.
     */
    val backButton: View = root.findViewById(R.id.backButton)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val submitButton: View = root.findViewById(R.id.submitButton)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityStudentKycBinding(inflater.inflate(R.layout.activity_student_kyc, null, false))
    }
}

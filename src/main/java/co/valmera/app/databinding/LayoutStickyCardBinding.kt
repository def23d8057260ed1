/*
 * Wraps an already-found sticky card container and looks up its inner views within it.
 * ActivityStudentHomeBinding builds it from the included layout.
 */
package co.valmera.app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.valmera.app.R

/** The views of layout_sticky_card, included in the student home. */
class LayoutStickyCardBinding(val clStickyCard: ConstraintLayout) {

    /**
     * Lookups search only inside clStickyCard, so views with the same ids elsewhere in the home
     * cannot be picked up.
     */
    val tvCourseName: TextView = clStickyCard.findViewById(R.id.tvCourseName)
    val ivCourseImage: ImageView = clStickyCard.findViewById(R.id.ivCourseImage)
    val tvEmblem: TextView = clStickyCard.findViewById(R.id.tvEmblem)
    val tvBuyNow: TextView = clStickyCard.findViewById(R.id.tvBuyNow)
    val ivClose: View = clStickyCard.findViewById(R.id.ivClose)
}

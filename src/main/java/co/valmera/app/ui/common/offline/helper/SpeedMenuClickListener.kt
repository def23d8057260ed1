package co.valmera.app.ui.common.offline.helper

import android.view.View
import android.widget.PopupWindow

/**
 * Click listener of the speed menu items. An item's id is baseId plus its position, so the clicked
 * option is optionAt(id - baseId); it is handed to onSelected and the menu closes.
 */
class SpeedMenuClickListener(
    private val optionAt: (Int) -> SpeedOption?,
    private val onSelected: (SpeedOption?) -> Unit,
    private val baseId: Int,
    private val popup: PopupWindow?
) : View.OnClickListener {

    override fun onClick(v: View) {
        onSelected(optionAt(v.id - baseId))
        popup?.dismiss()
    }
}

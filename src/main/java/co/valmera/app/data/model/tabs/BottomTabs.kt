/*
 * One bottom tab: screen, name, normal and selected icon URLs, a query, and new and highlight
 * flags.
 */
package co.valmera.app.data.model.tabs

class BottomTabs(
    val screen: String? = null,
    val name: String? = null,
    val imageUrl: String? = null,
    val selectedImageUrl: String? = null,
    val query: String? = null,
    val isNew: Int? = null,
    val isHighlighted: Boolean? = null
)

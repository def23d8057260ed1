package co.valmera.app.data.network

import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.ui.common.appSharability.data.AppSharingData

/** What the student home needs besides its tabs: pending screens, sharing prompt, blocked apps. */
class HomeState(
    val toolbarItems: ArrayList<ToolbarItem>? = null,
    val appSharing: AppSharingData? = null,
    val feedbackPending: Boolean = false,
    val categoryPending: Boolean = false,
    val blockedPackages: ArrayList<String>? = null
)

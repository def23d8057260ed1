/*
 * Pairs an optional toolbar title with an optional deeplink.
 */
package co.valmera.app.data.model.base

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

class ToolbarItem(val title: String? = null, val deeplink: DeeplinkModel? = null)

/*
 * A response holding the tab list and the subscription details sent with it.
 */
package co.valmera.app.data.model.tabs

import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel

class BottomTabsResponse(val data: Data? = null) {
    class Data(val tabs: ArrayList<BottomTabs>? = null, val subscription: FixedModel? = null)
}

/*
 * Shows the server list named "videostore" through the base list fragment.
 */
package co.valmera.app.ui.common.videostore

import co.valmera.app.ui.base.BaseFragment

/** The older video store. */
class VideoStoreFragment : BaseFragment() {

    override val listName = "videostore"

    companion object {
        fun newInstance(arg: String): VideoStoreFragment = VideoStoreFragment()
    }
}

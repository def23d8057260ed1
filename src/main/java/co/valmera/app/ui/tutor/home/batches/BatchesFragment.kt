/*
 * Shows the batches list through BaseFragment and, once its items have loaded, turns a batch code
 * from newInstance into a batch-details deeplink. The code is removed from the arguments before
 * the link opens, so later loads, such as those from refreshBatches, open nothing again.
 */
package co.valmera.app.ui.tutor.home.batches

import android.os.Bundle
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.DeepLinkHelper

/** The student's batches. A batch code handed in opens that batch's details, at the named screen, once. */
class BatchesFragment : BaseFragment() {

    interface Listener

    override val listName = "batches"

    override fun onItemsLoaded() {
        val batchCode = arguments?.getString(ARG_BATCH_CODE)
        if (!batchCode.isNullOrEmpty()) {
            arguments?.remove(ARG_BATCH_CODE)
            DeepLinkHelper.openDeeplink(requireContext(), DeeplinkModel().apply {
                screen = "SCREEN_BATCH_DETAILS"
                paramOne = batchCode
                // A null screen name is passed on as it is.
                paramTwo = arguments?.getString(ARG_SCREEN_NAME)
            }, null)
        }
    }

    fun refreshBatches() {
        fetchItems()
    }

    companion object {
        private const val ARG_BATCH_CODE = "ARG_BATCH_CODE"
        private const val ARG_SCREEN_NAME = "ARG_SCREEN_NAME"

        /**
         * Either argument may be null, and a null or empty batch code opens nothing.
         */
        fun newInstance(batchCode: String?, screenName: String?): BatchesFragment = BatchesFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_BATCH_CODE, batchCode)
                putString(ARG_SCREEN_NAME, screenName)
            }
        }
    }
}

/*
 * Adds nothing to BasePresenter: it only holds the attached view, since the help screen makes no
 * server calls.
 */
package core.app.main.ui.tutor.couponmanagement.couponhelp

import co.valmera.app.data.DataManager
import core.app.main.ui.base.BasePresenter
import core.app.main.ui.base.CouponHelpView
import javax.inject.Inject

class CouponHelpPresenterImpl<V : CouponHelpView> @Inject constructor(dataManager: DataManager) :
    BasePresenter<V>(dataManager), CouponHelpPresenter<V>

package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.data.DataManager
import core.app.main.ui.base.BasePresenter
import javax.inject.Inject

class CouponCreatePresenterImpl<V : CouponCreateView> @Inject constructor(dataManager: DataManager) :
    BasePresenter<V>(dataManager), CouponCreatePresenter<V> {

    override fun checkCouponCode(code: String) {
        // A failed check leaves the field as it is; the save on the server refuses a taken code anyway.
        call(getDataManager().api.checkCouponCode(code), { _, _ -> }) { view, model ->
            if (model.isAvailable) view.onCouponCodeAvailable(model.message)
            else view.onCouponCodeUnavailable(model)
        }
    }
}

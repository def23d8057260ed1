package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

/** The coupon editor, told whether the typed code is still free. */
interface CouponCreateView {

    fun onCouponCodeAvailable(message: String?)

    fun onCouponCodeUnavailable(couponModel: CouponBaseModel)
}

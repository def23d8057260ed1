package co.valmera.app.ui.tutor.couponManagement.createCoupon

import core.app.main.ui.base.MvpPresenter

interface CouponCreatePresenter<V : CouponCreateView> : MvpPresenter<V> {

    /** Asks the server whether the code is still free and tells the view. */
    fun checkCouponCode(code: String)
}

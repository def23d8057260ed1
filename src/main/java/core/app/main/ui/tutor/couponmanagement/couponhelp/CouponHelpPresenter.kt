package core.app.main.ui.tutor.couponmanagement.couponhelp

import core.app.main.ui.base.MvpPresenter

/** The coupon help screen's presenter; the screen is static, so it only holds the view. */
interface CouponHelpPresenter<V> : MvpPresenter<V>

package co.valmera.app.ui.tutor.couponManagement.couponModels

/** The server's answer on a coupon code: whether it is still free, and why not. */
open class CouponBaseModel(val isAvailable: Boolean = false, val message: String? = null)

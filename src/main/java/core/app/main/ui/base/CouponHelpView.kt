package core.app.main.ui.base

/** The coupon help screen; it needs nothing from its presenter. */
interface CouponHelpView

package co.valmera.app.ui.tutor.couponManagement.couponModels

/** A saved coupon as the coupon list hands it to the editor. */
class CouponListModel(
    val couponType: String? = null,
    val name: String? = null,
    val code: String? = null,
    val isApplicableToAllCourses: Boolean? = null,
    val totalLimit: Int? = null,
    val userLimit: Int? = null,
    val isVisible: Boolean? = null
)

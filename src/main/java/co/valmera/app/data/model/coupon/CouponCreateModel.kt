/*
 * A coupon being built, with mutable fields for name, code, type, audience and course scope, usage
 * limits, visibility and discount.
 */
package co.valmera.app.data.model.coupon

class CouponCreateModel(
    var name: String? = null,
    var code: String? = null,
    var couponType: String? = null,
    var isApplicableToAllStudents: Boolean? = null,
    var isApplicableToAllCourses: Boolean? = null,
    var totalLimit: Int? = null,
    var userLimit: Int? = null,
    var isVisible: Boolean? = null,
    var discount: Int? = null,
    var courses: List<String>? = null
)

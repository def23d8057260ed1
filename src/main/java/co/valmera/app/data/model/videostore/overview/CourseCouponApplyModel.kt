/*
 * Holds applyCoupon's reply: optional error messages and optional data carrying a redemption id.
 */
package co.valmera.app.data.model.videostore.overview

class CourseCouponApplyModel(val errors: List<Error>? = null, val data: Data? = null) {
    class Error(val message: String? = null)

    class Data(val redemptionId: String? = null)
}

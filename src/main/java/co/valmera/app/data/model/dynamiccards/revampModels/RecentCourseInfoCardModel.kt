package co.valmera.app.data.model.dynamiccards.revampModels

/** The course being bought from a card, as JSON in a checkout deeplink's paramFour. */
class RecentCourseInfoCardModel(
    val couponCode: String? = null,
    val courseStringArray: List<String>? = null,
    val courseList: List<Any>? = null,
    val currentAmount: Long? = null,
    val isCouponApplied: Boolean? = null,
    val deliveryAddressId: String? = null,
    val returnUrl: String? = null,
    var courseName: String? = null,
    val installmentId: Boolean? = null
)

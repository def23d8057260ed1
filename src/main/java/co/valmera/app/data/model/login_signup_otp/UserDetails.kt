package co.valmera.app.data.model.login_signup_otp

/** The signed-in user; type is one of AppConstants.UserType's values. */
class UserDetails(
    val id: Int = 0,
    val type: Int = 0,
    val name: String? = null,
    val canRecharge: Boolean? = null,
    val hasBatches: Boolean? = null
)

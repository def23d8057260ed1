package lib.app.core.ui.common.profile.parent

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import core.app.main.ui.base.MvpPresenter

interface ParentEditPresenter<V : ParentEditView> : MvpPresenter<V> {

    fun getCurrentOrgDetails(): OrganizationDetails?

    /** Saves the changes to an existing parent; userType is AppConstants.UserType's value. */
    fun updateParent(name: String, mobile: String, email: String, parentId: Int, userType: Int)

    /** Adds a parent to the student. */
    fun addParent(name: String, mobile: String, email: String, studentId: Int)
}

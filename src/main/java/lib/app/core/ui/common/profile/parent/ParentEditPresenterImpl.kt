/*
 * Turns the add and edit parent form into server calls. Both paths send the same name, mobile and
 * email body; editing also sends userType and targets parentId, while adding targets studentId. In
 * each case a failure passes the server's message to the view's showError, and a success calls
 * finishWithResult.
 */
package lib.app.core.ui.common.profile.parent

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import core.app.main.ui.base.BasePresenter
import javax.inject.Inject

class ParentEditPresenterImpl<V : ParentEditView> @Inject constructor(dataManager: DataManager) :
    BasePresenter<V>(dataManager), ParentEditPresenter<V> {

    override fun getCurrentOrgDetails(): OrganizationDetails? = getDataManager().getOrganizationDetails()

    override fun updateParent(name: String, mobile: String, email: String, parentId: Int, userType: Int) {
        // Map plus Pair yields a new map, so the edit body has four keys where the add body has
        // three.
        val body = parentBody(name, mobile, email) + ("userType" to userType)
        call(getDataManager().api.updateParent(parentId, body), { view, message -> view.showError(message) }) { view, _ ->
            view.finishWithResult()
        }
    }

    override fun addParent(name: String, mobile: String, email: String, studentId: Int) {
        call(getDataManager().api.addParent(studentId, parentBody(name, mobile, email)), { view, message -> view.showError(message) }) { view, _ ->
            view.finishWithResult()
        }
    }

    /** The server keeps numbers with the country code, which the screen strips for editing. */
    private fun parentBody(name: String, mobile: String, email: String): Map<String, Any?> = mapOf(
        "name" to name,
        "mobile" to if (mobile.isEmpty()) mobile else (view?.getCountryCode() ?: "") + mobile,
        "email" to email
    )
}

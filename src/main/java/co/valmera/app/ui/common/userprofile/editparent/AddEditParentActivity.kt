/*
 * Adds a parent to a student or edits an existing parent, choosing the mode from whether a number
 * or email arrived in the launching intent. onCreate reads the intent extras, fills the fields,
 * strips the organization's country code from the number and decides from the organization's
 * saveUserInfoType whether mobile, email or both are required. Picking from contacts launches
 * another screen with request code 101, and onActivityResult copies the chosen name and number
 * back. onSaveClicked validates the fields and passes them to the injected presenter, which
 * reports completion through finishWithResult. The presenter must be injected and attached before
 * any getCurrentOrgDetails call, so injectDependencies runs early in onCreate.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import kotlinx.android.synthetic.main.activity_add_edit_parent.*
import co.valmera.app.utils.AppConstants
import lib.app.core.data.analytics.Analytics
import lib.app.core.ui.common.profile.parent.ParentEditPresenter
import lib.app.core.ui.common.profile.parent.ParentEditView
import co.valmera.app.ui.common.utils.ViewUtils
import javax.inject.Inject

class AddEditParentActivity : BaseActivity(), ParentEditView {

    @Inject
    lateinit var presenter: ParentEditPresenter<ParentEditView>
    /**
     * A value of -1 means no id was passed, and the same -1 is sent to the presenter when the
     * field is null.
     */
    private var studentId: Int? = -1
    private var parentId: Int? = -1
    private var isEditMode: Boolean = false
    private var userName: String? = ""
    private var userNumber: String? = ""
    private var userEmail: String? = ""
    /**
     * Passed to ViewUtils.canEdit and isReadOnly to decide whether the email and number fields
     * stay enabled.
     */
    private var signedUpKey: Int = AppConstants.SignedUpStatus.NO.value
    /**
     * Stays MOBILE unless the organization details supply another value in onCreate.
     */
    private var saveUserInfoType = AppConstants.UserInfoType.MOBILE.value
    private var mobileRequired = false
    private var emailRequired = false
    /**
     * Built from the organization's mobileRegex, and left null when the organization or its regex
     * is absent; it is handed to ViewUtils.isValidMobile.
     */
    private var mobilePattern: Regex? = null
    /**
     * Stays empty unless the organization has a countryISO.
     */
    private var countryCode: String = ""


    companion object {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 matches the request code used in onAddFromContactsClicked, so only contact picks are
        // handled here.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("name") && data.hasExtra("number")) {
                val name = data.getStringExtra("name")
                // Non-digits are removed, and a 12-digit result starting with 91 loses those two
                // digits, e.g. "+91 98765 43210" becomes "919876543210" and then "9876543210".
                val number = data.getStringExtra("number")?.replace("[^0-9]".toRegex(), "")?.trim()?.let { num ->
                    if (num.length > 10 && num.startsWith("91") && num.length == 12)
                        num.substring(2)
                    else num
                }
                // The fields are filled only when both extras are non-null.
                if (name != null && number != null) {
                    fillContactDetails(name, number)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_parent)
        injectDependencies()
        studentId = intent.getIntExtra("EXTRA_STUDENT_ID", -1)
        parentId = intent.getIntExtra("EXTRA_PARENT_ID", -1)
        userName = intent.getStringExtra("EXTRA_USER_NAME")
        userNumber = intent.getStringExtra("EXTRA_USER_NUMBER")
        userEmail = intent.getStringExtra("EXTRA_USER_EMAIL")
        signedUpKey = intent.getIntExtra("SIGNED_UP_KEY", AppConstants.SignedUpStatus.NO.value)
        mobilePattern = presenter.getCurrentOrgDetails()?.mobileRegex?.let { Regex(it) }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        //pre fill the details of parent if in editParentMode
        if (userName != null)
            etName?.setText(userName)
        if (userEmail != null) {
            etEmail?.setText(userEmail)
            etEmail?.isEnabled = ViewUtils.canEdit(signedUpKey)
            if (!ViewUtils.canEdit(signedUpKey))
                etEmail?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }

        //if neither the parent's number nor email is present then we'd be in add parent mode else edit parent mode
        if (!ViewUtils.isNotEmpty(userNumber) && !ViewUtils.isNotEmpty(userEmail)) {
            isEditMode = false
            supportActionBar?.title = getString(R.string.add_parent)
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            etEmail?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            llAddFromContacts.visibility = View.VISIBLE
            tvBanner.visibility = View.VISIBLE
        } else {
            isEditMode = true
            supportActionBar?.title = getString(R.string.edit_parent)
        }
        if (ViewUtils.isNotEmpty(userNumber)) {
            // Example: with countryISO "91", "+91-9876543210" becomes "919876543210" here and then
            // "9876543210" below. If countryCode is empty, startsWith("") is true and substring(0)
            // leaves the number unchanged.
            userNumber = userNumber?.replace("[^0-9]".toRegex(), "")?.trim()
            presenter.getCurrentOrgDetails()?.countryISO?.let {
                countryCode = it
            }
            userNumber = if (userNumber?.startsWith(countryCode) == true) {
                userNumber?.substring(countryCode.length)
            } else
                userNumber
            etNumber?.setText(userNumber)
            etNumber?.isEnabled = ViewUtils.canEdit(signedUpKey)
            if (ViewUtils.isReadOnly(signedUpKey)) etNumber?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }

        presenter.getCurrentOrgDetails()?.let {
            saveUserInfoType = it.saveUserInfoType
        }
        // BOTH sets both flags, so both fields get their mandatory markers and presence checks.
        mobileRequired = saveUserInfoType == AppConstants.UserInfoType.MOBILE.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value
        emailRequired = saveUserInfoType == AppConstants.UserInfoType.EMAIL.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value
        mandatory_number.visibility = ViewUtils.visibleIf(mobileRequired)
        mandatory_email.visibility = ViewUtils.visibleIf(emailRequired)

        llAddFromContacts.setOnClickListener { onAddFromContactsClicked(it) }
        btnSave.setOnClickListener { onSaveClicked(it) }
        btnCancel.setOnClickListener { onCancelClicked(it) }
    }

    private fun onAddFromContactsClicked(view: View) {
        val intent = AddParentFromContactsActivity.createIntent(this, true)
        startActivityForResult(intent, 101)
    }

    //validate the details to pass it to presenter
    private fun onSaveClicked(view: View) {
        hideKeyboard()
        //validate details
        when {
            // Branches are tried in order and only the first failing check shows a toast; presence
            // checks come before the length and format checks.
            etName.text.isNullOrEmpty() -> {
                showToast(getString(R.string.name_cant_be_empty))
            }
            TextUtils.isEmpty(etNumber.text) && mobileRequired -> {
                showToast(getString(R.string.mobile_no_cant_be_empty))
            }
            TextUtils.isEmpty(etEmail.text) && emailRequired -> {
                showToast(getString(R.string.email_id_cant_be_empty))
            }
            // The length counts every character of the name, spaces included.
            etName.text.length < 3 -> {
                showToast(getString(R.string.name_should_be_at_least_3_char))
            }
            (saveUserInfoType == AppConstants.UserInfoType.MOBILE.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value) && !ViewUtils.isValidMobile(etNumber.text.toString(), mobilePattern) -> {
                showToast(getString(R.string.invalid_mobile_info))
            }
            (saveUserInfoType == AppConstants.UserInfoType.EMAIL.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value) && !ViewUtils.isValidEmail(etEmail.text.toString()) -> {
                showToast(getString(R.string.invalid_error_info))
            }
            // Reached only when every check above passed.
            isEditMode -> {
                //edit parent
                Analytics.EventLogger.logEvent("Profile_Parent Edit Save", HashMap(), this)
                // parentId is always set in onCreate, so -1 here means the extra was missing.
                presenter.updateParent(etName.text.toString(), etNumber.text.toString(), etEmail.text.toString(), parentId ?: -1, AppConstants.UserType.PARENT.value)
            }
            else -> {
                //add parent
                Analytics.EventLogger.logEvent("Profile_Parent Add Save", HashMap(), this)
                presenter.addParent(etName.text.toString(), etNumber.text.toString(), etEmail.text.toString(), studentId ?: -1)
            }
        }
    }

    private fun onCancelClicked(view: View) {
        onBackPressed()
    }

    /**
     * Falls back to an empty string when the organization or its countryISO is absent.
     */
    override fun getCountryCode(): String {
        return presenter.getCurrentOrgDetails()?.countryISO ?: ""
    }

    override fun finishWithResult() {
        // RESULT_OK tells the launching screen through its onActivityResult that the parent was
        // saved.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    /**
     * Overwrites the name and number the user typed; the email field is left unchanged.
     */
    fun fillContactDetails(name: String, number: String) {
        etName.setText(name)
        etNumber.setText(number)
    }


    private fun injectDependencies() {
        getActivityComponent().inject(this)
        // onAttach runs after injection, because the presenter field is lateinit and unset until
        // inject returns.
        presenter.onAttach(this)
    }

}

/*
 * Activity for a coupon form: name, code, two usage limits, public or private type, course scope
 * and visibility. It validates the input and forwards the filled CouponCreateModel as JSON to
 * CouponCourseDetails. Intent extras supply the starting model and, in edit mode, an existing
 * coupon that is copied into the form with some fields locked. Text watchers and checkbox
 * listeners keep the error labels and the couponState flag current, and the submit button reads
 * couponState to either show every validation message or move on. For new coupons, typed codes go
 * through a PublishSubject to the presenter for an availability check, whose result updates the UI
 * through onCouponCodeAvailable or onCouponCodeUnavailable.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.coupon_creation.*

class CreateCoupon : BaseActivity(), CouponCreateView {

    // Parsed from the PARAM_COUPON_BUNDLE extra. buildCouponModel writes the form values into this
    // same instance and force-unwraps it, so submitting needs that extra to have parsed to a
    // non-null object.
    private var couponCreateModel: CouponCreateModel? = null
    // Read from PARAM_EDIT_COUPON. It chooses the toolbar title, whether populateEditFields runs
    // and whether code availability checks are wired, and it is passed on to the next screen.
    private var isEditCoupon: Boolean = false
    // Existing coupon parsed from PARAM_COUPON_CODE; it is only set in edit mode.
    private var couponListModel: CouponListModel? = null
    // Built in onCreate and attached to chk_coupon_unlimited. It is held in a field so
    // populateEditFields can put it back after ticking the box with no listener attached.
    private var unlimitedListener: CompoundButton.OnCheckedChangeListener? = null

    // Per-student counterpart of unlimitedListener, held for the same detach and reattach in
    // populateEditFields.
    private var perStudentListener: CompoundButton.OnCheckedChangeListener? = null


    // Filled by getActivityComponent().inject in injectDependencies, which onCreate calls before
    // any code here uses the presenter.
    @Inject
    lateinit var presenter: CouponCreatePresenter<CouponCreateView>

    // One dialog serves both info icons; showBottomSheet only rewrites its three text views before
    // each show.
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null

    companion object

    // Set by updateSubmitButton to 2 when every field is acceptable and to 1 otherwise; it starts
    // at 0. The submit handler treats any value other than 2 as a request to show all errors.
    private var couponState = 0

    // Carries trimmed codes of five or more characters from the code watcher. It is only created
    // for new coupons, so in edit mode it stays null and the safe calls on it do nothing.
    private var codeSubject: PublishSubject<String>? = null
    // Subscription to codeSubject, released in onDestroy.
    private var debounceDisposable: Disposable? = null

    // Tags that getBottomSheetTexts matches to pick which info texts to show.
    private var couponTypeTag: String = "COUPON_TYPE_INFO"
    private var minimumInfoTag: String = "COUPON_MINIMUM_INFO"

    // One watcher is shared by four fields and its callbacks do not say which field fired.
    // onTextChanged therefore tells the fields apart by comparing the hash code of each field's
    // current text with the incoming sequence.
    private val textWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            when {
                // Name rule while typing: "ab" shows the three-character error and "abc" hides it
                // again.
                couponName.text.hashCode() == charSequence.hashCode() -> {
                    when {
                        charSequence.length < 3 -> {
                            couponNameError.visibility = View.VISIBLE
                            couponNameError.text = getString(R.string.offer_name_atleast_3_char)
                        }
                        else -> {
                            couponNameError.visibility = View.GONE
                            couponNameError.text = getString(R.string.field_required)
                        }
                    }
                }

                // Editing a limit only hides its error label; the zero checks run in
                // updateSubmitButton and on submit.
                editCodeMaximum.text.hashCode() == charSequence.hashCode() -> {
                    editCodeMaximumError.visibility = View.GONE
                }

                editStudentMaximum.text.hashCode() == charSequence.hashCode() -> {
                    editStudentMaximumError.visibility = View.GONE
                }
            }

        }

        // After any change to a watched field, couponState and the button background are
        // recomputed.
        override fun afterTextChanged(editable: Editable) {
            updateSubmitButton()
        }
    }


    // Shows the tick and enables the button. Unlike the submit checks, it resets the label text to
    // field_required and hides it.
    override fun onCouponCodeAvailable(message: String?) {
        greenTick.visibility = View.VISIBLE
        this.couponCodeError.text = getString(R.string.field_required)
        this.couponCodeError.visibility = View.GONE

        this.button.isEnabled = true
    }

    // Hides the tick, shows the unavailable message and disables the button. updateSubmitButton
    // sets isEnabled back to true on the next change in any field that carries textWatcher.
    override fun onCouponCodeUnavailable(couponModel: CouponBaseModel) {
        greenTick.visibility = View.GONE
        this.couponCodeError.text = getString(R.string.coupon_code_not_available)
        this.couponCodeError.visibility = View.VISIBLE

        this.button.isEnabled = false
    }

    private val gson = Gson()

    // Order matters here. populateEditFields runs before textWatcher and the checkbox listeners
    // are attached, so prefilling does not pass through them.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_creation)

        injectDependencies()
        setupToolbar()
        setupBottomSheet()
        setupInfoIcons()
        // With Gson, a missing extra (a null string) yields a null model.
        couponCreateModel = gson.fromJson(
            intent.getStringExtra("PARAM_COUPON_BUNDLE"),
            CouponCreateModel::class.java
        )
        isEditCoupon = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)

        // Edit mode retitles the toolbar, which setupToolbar had just set to the create title, and
        // then prefills the form.
        if (isEditCoupon) {
            supportActionBar?.title = getString(R.string.edit_coupon_code)
            couponListModel = gson.fromJson(
                intent.getStringExtra("PARAM_COUPON_CODE"),
                CouponListModel::class.java
            )

            populateEditFields(couponListModel)
        }

        // Availability checks only run for new coupons; in edit mode populateEditFields disables
        // the code field.
        if (!isEditCoupon) setupCodeObservable()

        couponName.addTextChangedListener(textWatcher)
        // In create mode couponCode also gets the watcher from setupCodeObservable, so each edit
        // runs both watchers.
        couponCode.addTextChangedListener(textWatcher)
        editStudentMaximum.addTextChangedListener(textWatcher)
        editCodeMaximum.addTextChangedListener(textWatcher)

        // Ticking sets the total to "unlimited", locks that field and reveals the per-student row.
        // Unticking restores the total to 1000 and the per-student limit to 1, then hides the row.
        // Focus is cleared on all four fields first, so no edit box keeps the keyboard while its
        // text is replaced.
        unlimitedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            editStudentMaximum.isFocusable = true
            editStudentMaximum.isFocusableInTouchMode = true
            editStudentMaximum.isClickable = true
            // Unticking per-student here runs perStudentListener, which, if that box was ticked,
            // resets the per-student field to "1" and makes it editable again.
            chk_per_student.isChecked = false
            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()
            if (isChecked) {
                editCodeMaximum.setText(getString(R.string.unlimited))
                Toast.makeText(this, getString(R.string.usage_set_to_unlimited), Toast.LENGTH_SHORT)
                    .show()
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_per_student.isChecked = false
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
            } else {
                // Unticking gives total 1000 and per-student 1, which passes the submit rule that
                // the total must not be below the per-student limit.
                editCodeMaximum.setText("1000")
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
                editStudentMaximumError.visibility = View.GONE
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editCodeMaximum.isFocusable = true
                editCodeMaximum.isFocusableInTouchMode = true
                editCodeMaximum.isClickable = true
            }
        }

        chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)
        // Tapping the label flips the box, which fires unlimitedListener as a direct tap would.
        tv_chk_coupon_unlimited.setOnClickListener {
            chk_coupon_unlimited.isChecked = !chk_coupon_unlimited.isChecked
        }

        // Ticking locks the per-student field with the "unlimited" text; unticking restores "1"
        // with the cursor after it and makes the field editable again.
        perStudentListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()
            if (isChecked) {
                editStudentMaximum.setText(getString(R.string.unlimited))
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
            } else {
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editStudentMaximum.isFocusable = true
                editStudentMaximum.isFocusableInTouchMode = true
                editStudentMaximum.isClickable = true
            }
        }
        chk_per_student.setOnCheckedChangeListener(perStudentListener)

        tv_chk_per_student.setOnClickListener {
            chk_per_student.isChecked = !chk_per_student.isChecked
        }

        // setText on the upper-cased code fires the code watchers synchronously.
        // updateSubmitButton therefore recomputes couponState before it is read below.
        button.setOnClickListener {
            couponCode.setText(couponCode.text.toString().uppercase())
            couponCode.setSelection(couponCode.text.toString().length)
            if (couponState != 2) {
                // Name errors: an empty or blank name shows field_required, and a trimmed length
                // of 1 or 2 shows the three-character message.
                if (couponName.text.toString().trim() == "") {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = getString(R.string.field_required)
                } else if (couponName.text.toString().trim().length < 3) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = getString(R.string.offer_name_atleast_3_char)
                } else couponNameError.visibility = View.GONE

                // Code errors: empty shows field_required, and one to four characters shows the
                // five-character message.
                if (couponCode.text.toString().trim() == "") {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = getString(R.string.field_required)
                } else if (couponCode.text.toString().trim().length < 5) {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
                } else couponCodeError.visibility = View.GONE

                // A per-student value of "unlimited" gives null from toIntOrNull, so only empty
                // text or the number 0 raises an error here.
                if (editStudentMaximum.text.toString().trim() == "") {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = getString(R.string.field_required)
                } else if (editStudentMaximum.text.toString().trim()
                        .isNotBlank() && editStudentMaximum.text.toString().trim().toIntOrNull() == 0
                ) {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = getString(R.string.usqage_should_not_0)
                } else editStudentMaximumError.visibility = View.GONE

                // A total matching "unlimited" (case-insensitive) skips the numeric check
                // entirely, leaving its label as it was.
                if (editCodeMaximum.text.toString().trim() == "") {
                    editCodeMaximumError.visibility = View.VISIBLE
                    editCodeMaximumError.text = getString(R.string.field_required)
                } else if (!editCodeMaximum.text.toString().trim()
                        .equals(getString(R.string.unlimited), true)
                ) {
                    if (editCodeMaximum.text.toString().trim()
                            .isNotBlank() && editCodeMaximum.text.toString().trim().toInt() == 0
                    ) {
                        editCodeMaximumError.visibility = View.VISIBLE
                        editCodeMaximumError.text =
                            getString(R.string.number_of_times_code_can_be_used_cant_0)
                    } else editCodeMaximumError.visibility = View.GONE
                }

                // This toast shows whenever this branch runs, even when every label has ended up
                // hidden.
                showToast(getString(R.string.enter_all_compulsory_fields))// if all are not filled

            } else if (couponState == 2) {
                // The comparison is skipped when either limit is unlimited or either field is
                // blank, and the flow moves straight on.
                if (this.chk_coupon_unlimited.isChecked || this.chk_per_student.isChecked || !(this.editCodeMaximum.text.isNotBlank() && this.editStudentMaximum.text.isNotBlank())) {
                    openCourseDetails()
                    return@setOnClickListener
                }

                // Example: total 10 with per-student 20 shows this error and stays here; total 20
                // with per-student 10 opens course details.
                if (this.editCodeMaximum.text.toString().toInt() < this.editStudentMaximum.text.toString().toInt()) {
                    showError(getString(R.string.number_of_times_code_not_greater_than_usage))
                    return@setOnClickListener
                }

                openCourseDetails()
            }
        }
    }

    // Hides all errors, builds the model and keeps it in submittedCouponModel, then sends it as
    // JSON with the edit flag. The coupon type string is chosen by checking each pairing of type
    // (public or private) and scope (all or specific). The activity is started once per matching
    // pairing, and if none matches no screen opens.
    private fun openCourseDetails() {
        clearErrors()

        val intent = Intent(this, CouponCourseDetails::class.java)
        submittedCouponModel = buildCouponModel()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(submittedCouponModel))
        intent.putExtra("PARAM_EDIT_COUPON", isEditCoupon)

        if (publicCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (privateCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (publicCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }

        if (privateCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }
    }

    // Each info icon fills the shared dialog with its own texts, then shows it.
    private fun setupInfoIcons() {

        ivCouponType.setOnClickListener {
            showBottomSheet(getBottomSheetTexts(couponTypeTag))
            bottomSheetDialog?.show()
        }
        ivCourseSelectionInfo.setOnClickListener {
            showBottomSheet(getBottomSheetTexts(minimumInfoTag))
            bottomSheetDialog?.show()
        }
    }

    // Looks up the text views through the parent of the inflated view, which is the dialog's
    // container after setContentView. Entries 0, 1 and 2 go to title, heading and sub-heading.
    private fun showBottomSheet(textArray:Array<String>) {
        bottomSheetView?.let {
            val parent = it.parent as View
            val tvTitle = parent.findViewById<TextView>(R.id.tvTitle)
            val tvHeading = parent.findViewById<TextView>(R.id.tvHeading)
            val tvSubHeading = parent.findViewById<TextView>(R.id.tvSubHeading)
            tvTitle.text = textArray[0]
            tvHeading.text =textArray[1]
            tvSubHeading.text = textArray[2]
        }
    }

    // The layout is inflated without a parent and then handed to the dialog as its content view.
    // Its Done button only dismisses the dialog.
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        layoutInflater.apply {
            bottomSheetView = inflate(
                R.layout.bottom_sheet_coupon_type,
                null
            )
        }.also {
            bottomSheetDialog?.setContentView(bottomSheetView!!)
        }

        bottomSheetView?.findViewById<Button>(R.id.tvDone)?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    // Injection must come first so the presenter exists before it is attached to this view.
    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    // Sets the create title; onCreate replaces it in edit mode.
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.create_coupon_code)
    }

    // Adds a second code watcher. A trimmed code longer than four characters is pushed to
    // codeSubject and its error is hidden; a shorter code shows the five-character message and
    // hides the tick. The watcher is attached before the subject is created, but the subject
    // exists by the time the user can type.
    private fun setupCodeObservable() {

        couponCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(seq: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(chars: CharSequence?, start: Int, before: Int, count: Int) {
                if (chars.toString().trim().length > 4) {
                    codeSubject?.onNext(chars.toString().trim())
                    couponCodeError.text = getString(R.string.field_required)
                    couponCodeError.visibility = View.GONE
                } else {
                    couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
                    couponCodeError.visibility = View.VISIBLE
                    greenTick.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        this.codeSubject = PublishSubject.create<String>()
        // With a zero debounce every pushed code is forwarded, and results are handled on the main
        // thread. Non-blank codes go to presenter.checkCouponCode; blank ones hide the tick and
        // the label. Errors are only printed, and after an error RxJava ends the subscription, so
        // later codes are not checked.
        debounceDisposable =
            codeSubject?.debounce(0L, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ code ->
                    if (code.isNotBlank())
                        presenter.checkCouponCode(code)
                    else {
                        greenTick.visibility = View.GONE
                        couponCodeError.text = getString(R.string.field_required)
                        couponCodeError.visibility = View.GONE
                    }
                }, { error ->
                    error.printStackTrace()
                })
    }

    // Dispose only a live subscription before the activity goes away; in edit mode none exists.
    override fun onDestroy() {
        if (debounceDisposable != null && debounceDisposable?.isDisposed == false)
            debounceDisposable?.dispose()
        super.onDestroy()
    }

    // The toolbar's up arrow behaves like the back button.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // couponState becomes 2 when the name has at least 3 characters, the code has at least 5, and
    // each limit is non-empty and either "unlimited" (case-insensitive) or a number other than 0.
    // Example: "Sale", "SAVE10", per-student "1" and total "unlimited" give 2 and the primary
    // background. The button is enabled in both branches, so only the background and couponState
    // differ, and the submit handler acts on couponState.
    private fun updateSubmitButton() {
        if (couponName.text.toString().trim().length >= 3 && couponCode.text.toString().trim().length >= 5 &&
            editStudentMaximum.text.toString().trim() != "" &&
            (editStudentMaximum.text.toString().trim().isBlank() || getString(R.string.unlimited)
                .equals(
                    editStudentMaximum.text.toString().trim(),
                    true
                ) || editStudentMaximum.text.toString()
                .trim().toInt() != 0) &&
            editCodeMaximum.text.toString().trim() != "" &&
            (editCodeMaximum.text.toString().trim().isBlank() || getString(R.string.unlimited)
                .equals(
                    editCodeMaximum.text.toString().trim(),
                    true
                ) || editCodeMaximum.text.toString()
                .trim().toInt() != 0)
        ) {
            couponState = 2
            button.isEnabled = true
            button.background =
                ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        } else {
            couponState = 1
            button.isEnabled = true
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
        }
    }

    // Last model sent to CouponCourseDetails, set in openCourseDetails; as lateinit, reading it
    // before the first submit throws.
    lateinit var submittedCouponModel: CouponCreateModel

    // Writes the form into couponCreateModel in place and returns that same instance. A public
    // coupon applies to all students and a private one does not. All courses applies unless
    // assignSpecific is checked, and a ticked unlimited box stores -1. Example: unlimited total
    // with per-student 3 gives totalLimit -1 and userLimit 3.
    private fun buildCouponModel(): CouponCreateModel {

        couponCreateModel?.name = couponName.text.toString()
        couponCreateModel?.code = couponCode.text.toString()

        if (publicCoupon.isChecked) {
            couponCreateModel?.couponType = "PUBLIC"
            couponCreateModel?.isApplicableToAllStudents = true
        } else {
            couponCreateModel?.couponType = "PRIVATE"
            couponCreateModel?.isApplicableToAllStudents = false
        }

        couponCreateModel?.isApplicableToAllCourses = (assignSpecific.isChecked.not())

        if (chk_coupon_unlimited.isChecked) couponCreateModel?.totalLimit =
            -1
        else couponCreateModel?.totalLimit = editCodeMaximum.text.toString().toInt()
        if (chk_per_student.isChecked) couponCreateModel?.userLimit =
            -1
        else couponCreateModel?.userLimit = editStudentMaximum.text.toString().toInt()

        couponCreateModel?.isVisible = toggle.isChecked
        return couponCreateModel!!
    }

    // Turns off enabling, focus and clicks so a prefilled edit value cannot be changed.
    private fun disableView(view: View) {
        view.apply {
            this.isEnabled = false
            this.isFocusable = false
            this.isFocusableInTouchMode = false
            this.isClickable = false
        }
    }

    // Copies an existing coupon into the form. Type and code are locked and the tick is shown
    // without an availability check. A limit of -1 is read as unlimited, the reverse of
    // buildCouponModel. It ends with updateSubmitButton because textWatcher is not yet attached
    // when onCreate calls this.
    private fun populateEditFields(couponListModel: CouponListModel?) {
        couponListModel?.let {
            if (it.couponType == "PRIVATE") privateCoupon.isChecked = true
            else if (it.couponType == "PUBLIC") {
                publicCoupon.isChecked = true
            }
            disableView(publicCoupon)
            disableView(privateCoupon)
            couponName.setText("${it.name}")
            couponName.setSelection(couponName.text.toString().length)
            couponCode.setText("${it.code}")
            couponCode.setSelection(couponCode.text.toString().length)
            greenTick.visibility = View.VISIBLE
            disableView(couponCode)
             if (it.isApplicableToAllCourses == true) assignAll.isChecked = true
             else assignSpecific.isChecked = true

            // A missing total becomes 0 and shows as "0", which the submit checks reject.
            val totalLimit = it.totalLimit ?: 0
            if (totalLimit == -1) {
                // The listener is cleared before ticking so no reset logic runs. When onCreate
                // calls this, unlimitedListener is still null, so null is put back, and onCreate
                // attaches the real listener afterwards.
                chk_coupon_unlimited.setOnCheckedChangeListener(null)
                chk_coupon_unlimited.isChecked = true
                editCodeMaximum.setText(getString(R.string.unlimited))
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)
            } else {
                editCodeMaximum.setText("$totalLimit")
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE

            }

            // Same handling as the total: -1 ticks per-student unlimited and locks the field, and
            // a missing value shows as "0".
            val userLimit = it.userLimit ?: 0
            if (userLimit == -1) {
                // As with the total box, the listener put back here is still null during onCreate;
                // perStudentListener is attached later there.
                chk_per_student.setOnCheckedChangeListener(null)
                chk_per_student.isChecked = true
                editStudentMaximum.setText(getString(R.string.unlimited))
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
                chk_per_student.setOnCheckedChangeListener(perStudentListener)
            } else {
                editStudentMaximum.setText("$userLimit")
                editStudentMaximum.setSelection(editStudentMaximum.text.toString().length)
            }
            // A missing visibility flag leaves the toggle off.
            toggle.isChecked = it.isVisible ?: false
            updateSubmitButton()
        }

    }

    /*
    Get tooltip dialog texts according to tag
    0 index -> Title
    1 index -> Heading
    2 index -> Sub-heading
    */
    private fun getBottomSheetTexts(tag: String): Array<String> {
        // An unknown tag returns three empty strings, so the sheet would show blank texts.
        var title = ""
        var heading = ""
        var subHeading = ""

        when (tag) {
            couponTypeTag -> {
                title = getString(R.string.coupon_code)
                heading = getString(R.string.public_coupon_available_for_all_students)
                subHeading = getString(R.string.private_coupon_available_to_specific)
            }
            minimumInfoTag -> {
                title = getString(R.string.coupon_selection_type)
                heading = getString(R.string.when_all_courses_selected_available_to_all)
                subHeading = getString(R.string.any_course_created_in_future)
            }
        }

        return arrayOf(title, heading, subHeading)

    }

    // Hides all four error labels; openCourseDetails calls it before leaving the screen.
    private fun clearErrors() {
        couponNameError.visibility = View.GONE
        couponCodeError.visibility = View.GONE
        editCodeMaximumError.visibility = View.GONE
        editStudentMaximumError.visibility = View.GONE
    }
}

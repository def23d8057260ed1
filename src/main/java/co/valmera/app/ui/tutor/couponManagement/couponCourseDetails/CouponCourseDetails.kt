/*
 * Reads the coupon from the intent's JSON and fills the summary views. For a specific-courses
 * coupon it also loads the tutor's courses as check boxes. Saving writes the ticked course ids
 * into the coupon and sends it through the update or create call, chosen by the edit flag. On
 * success it shows the server's message and finishes. onDestroy clears the disposables.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.ApiErrorException
import co.valmera.app.ui.base.ApiResource
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus

import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.coupon_course_details.*

/**
 * The last step of creating or editing a coupon: shows the coupon the editor built, lets the tutor
 * tick its courses when the type is for specific courses, and saves it on the server.
 */
class CouponCourseDetails : BaseActivity() {

    private val gson = Gson()
    private val disposables = CompositeDisposable()
    private val api get() = (application as ValmeraApplication).appComponent.dataManager().api

    // Set in onCreate before any view is filled. saveCoupon changes its courses in place before
    // sending it.
    private lateinit var coupon: CouponCreateModel
    private var isEditCoupon = false
    private var isSpecificCourses = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_details)
        setTitle(R.string.coupon_course_details)

        coupon = gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)
        isEditCoupon = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        val couponType = intent.getStringExtra("PARAM_COUPON_TYPE")
        // Only types ending in _SPECIFIC_COURSES show and save courses. A missing type counts as
        // not specific.
        isSpecificCourses = couponType?.endsWith("_SPECIFIC_COURSES") == true

        tvCouponName.text = coupon.name
        tvCouponCode.text = coupon.code
        // e.g. PUBLIC_STUDENT_ALL_COURSES -> "Public student all courses"
        tvCouponType.text = couponType?.replace('_', ' ')?.lowercase()?.replaceFirstChar { it.uppercase() }
        // limitText turns -1 into the unlimited string and any other value into its digits. For
        // example, a total of 50 and a per-user limit of -1 show "50" and the unlimited text.
        tvCouponLimits.text = getString(R.string.coupon_limits, limitText(coupon.totalLimit), limitText(coupon.userLimit))

        if (isSpecificCourses) loadCourses()
        btnSave.setOnClickListener { saveCoupon() }
    }

    // -1 is how the editor stores "unlimited".
    private fun limitText(limit: Int?): String = if (limit == -1) getString(R.string.unlimited) else "$limit"

    /** Lists the tutor's courses as check boxes, ticking those the coupon already has. */
    private fun loadCourses() {
        tvCoursesTitle.visibility = View.VISIBLE
        disposables.add(ApiResource.load(api.getCourses()) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // Each box's tag holds its course id, which saveCoupon reads back. A box
                    // starts ticked when the coupon already lists that id, as it does when
                    // editing.
                    resource.data?.items?.forEach { course ->
                        llCourses.addView(CheckBox(this).apply {
                            text = course.title
                            tag = course.id
                            isChecked = coupon.courses?.contains(course.id) == true
                        })
                    }
                }
                ResourceStatus.ERROR -> onError(resource.error)
            }
        })
    }

    /** Saves the coupon (an update when editing) with the ticked courses, then closes. */
    private fun saveCoupon() {
        // Rebuilt from the boxes at save time, and a coupon for all courses is sent with an empty
        // list. Every child of llCourses must be a CheckBox with a String tag.
        coupon.courses = if (isSpecificCourses) {
            (0 until llCourses.childCount).map { llCourses.getChildAt(it) as CheckBox }
                .filter { it.isChecked }.map { it.tag as String }
        } else emptyList()
        // When editing, the coupon's existing code names the coupon to update.
        val call = if (isEditCoupon) api.updateCoupon(coupon.code, coupon) else api.createCoupon(coupon)
        disposables.add(ApiResource.load<BaseResponseModel>(call) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // finish runs only on success. On error the screen stays open so the tutor can
                    // save again.
                    showToast(resource.data?.message)
                    finish()
                }
                ResourceStatus.ERROR -> onError(resource.error)
            }
        })
    }

    private fun onError(error: Throwable?) {
        hideLoading()
        // Prefers the server's error message carried by an ApiErrorException, and otherwise uses
        // the throwable's own message.
        showError((error as? ApiErrorException)?.retrofitException?.errorMessage ?: error?.message)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}

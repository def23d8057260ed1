/*
 * Lets a tutor buy either SMS units or live-stream duration, chosen by the "live" boolean extra,
 * and pay through CommonOnlinePayActivity. onCreate injects and attaches the presenter, then does
 * one of three things: it leaves for a help-and-support deeplink, it leaves when recharge
 * permission is missing, or it asks the presenter for SMS or live details. The presenter answers
 * through showSmsDetails or showLiveStreamDetails, which store the details that the quick-add,
 * clear and pay buttons compute from, while the selected count lives as text in tv_sms_units. Pay
 * turns the count into an amount and starts the payment screen with request 6009, and its result
 * sends the payment id to rechargeLive or rechargeSms.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.CurrencyFormatter
import co.valmera.app.utils.DeepLinkHelper
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import java.util.Locale
import kotlin.math.roundToLong
import javax.inject.Inject

class SmsRechargeActivity : BaseActivity(), SmsRechargeView {

    /**
     * Injected and attached in injectDependencies and detached in onDestroy, so it holds this view
     * only between those calls.
     */
    @Inject
    lateinit var presenter: SmsRechargeMvpPresenter<SmsRechargeView>

    /**
     * Set only by showSmsDetails; null until the presenter delivers, and read with !! once
     * hasDetails has passed.
     */
    private var smsDetails: SmsDetailsModel.SmsDetailsData? = null
    /**
     * Set only by showLiveStreamDetails; the live branch reads minimumLive, perLiveCost, tax and
     * negativeCredits from its data.
     */
    private var liveStreamData: LiveStreamResponseModel? = null
    /**
     * Read from the "live" extra in onCreate before setupClickListeners, and picks the branch in
     * every handler, summary and result path.
     */
    private var isLiveRecharge: Boolean = false


    //region SETUP

    fun setupToolbar(isLiveRecharge: Boolean) {
        // Takes the flag as a parameter; setupClickListeners passes the field, so the field must
        // be set before that call for the title to match the mode.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isLiveRecharge)
            supportActionBar!!.title = getString(R.string.recharge_live)
        else
            supportActionBar!!.title = getString(R.string.sms_recharge_header)
    }

    fun setupClickListeners() {
        // This one call in onCreate prepares both the toolbar and the buttons.
        setupToolbar(isLiveRecharge)
        // Listeners are wired before any details exist; a tap that comes too early is dropped by
        // hasDetails instead of reaching the !! reads below.
        tv_min_sms.setOnClickListener { if (hasDetails()) onAddMinSmsClicked(it) }
        tv_min_sms_2x.setOnClickListener { if (hasDetails()) onAddDoubleMinSmsClicked(it) }
        tv_min_sms_5x.setOnClickListener { if (hasDetails()) onAddFiveTimesMinSmsClicked(it) }
        tv_clear.setOnClickListener { if (hasDetails()) onClearClicked(it) }
        btn_pay.setOnClickListener { if (hasDetails()) onPayClicked(it) }
    }

    // The buttons do nothing until the presenter has delivered the details they compute from.
    private fun hasDetails() = if (isLiveRecharge) liveStreamData?.data != null else smsDetails != null

    fun injectDependencies() {
        // Injection must come before onAttach, since presenter is lateinit and throws if read
        // earlier.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }
    //endregion

    //region LIFECYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sms_recharge)

        injectDependencies()

        // The redirect check comes first. When it holds, the organisation's help deeplink opens if
        // one is set, and the screen closes without reading extras or fetching anything.
        if (presenter.shouldRedirectToHelpAndSupport()) {
            val deeplink = presenter.getOrganizationDetails()?.helpAndSupport?.deeplink
            if (deeplink != null) {
                DeepLinkHelper.openDeeplink(this, deeplink, presenter.getCurrentUser().type)
            }

            // finish runs even with no deeplink, returning the user to the previous screen.
            finish()
        } else {
            // An absent extra means SMS mode.
            isLiveRecharge = intent.getBooleanExtra("live", false)
            setupClickListeners()

            // Without permission the screen shows a toast and closes before any fetch.
            if (presenter.hasRechargePermission()) {
                if (isLiveRecharge) {
                    presenter.fetchLiveStreamDetails()
                } else {
                    presenter.fetchSmsDetails()
                }
            } else {
                showToast(getString(R.string.no_permission))
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Detaches the presenter attached in injectDependencies, before the base class teardown.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region FUNCTIONS
    fun getSelectedUnits(): Long {
        // An empty field, as left by onClearClicked and the details callbacks, counts as 0 units;
        // any other text is parsed with toLong.
        return if (TextUtils.isEmpty(tv_sms_units.text)) 0 else tv_sms_units.text.toString().toLong()
    }

    private fun onAddMinSmsClicked(view: View) {
        if (isLiveRecharge) {
            // Each quick button adds to the current count. With 100 selected and a minimum of 50,
            // a tap gives 150. The click listeners only call this once the details are loaded.
            tv_sms_units.text = (getSelectedUnits() + liveStreamData?.data?.minimumLive!!).toString()
            updateLiveSummary()
        } else {
            tv_sms_units.text = (getSelectedUnits() + smsDetails!!.minimumSMS).toString()
            updateSmsSummary()
        }
    }

    private fun onAddDoubleMinSmsClicked(view: View) {
        if (isLiveRecharge) {
            // Adds twice the minimum to the current count: 100 selected plus a minimum of 50 gives
            // 200.
            tv_sms_units.text = (getSelectedUnits() + (liveStreamData?.data?.minimumLive!! * 2)).toString()
            updateLiveSummary()
        } else {
            tv_sms_units.text = (getSelectedUnits() + (smsDetails!!.minimumSMS * 2)).toString()
            updateSmsSummary()
        }
    }

    private fun onAddFiveTimesMinSmsClicked(view: View) {
        if (isLiveRecharge) {
            // In live mode this step is four times minimumLive, matching the label set in
            // showLiveStreamDetails. In SMS mode it is five times minimumSMS.
            tv_sms_units.text = (getSelectedUnits() + ((liveStreamData?.data?.minimumLive!! * 4))).toString()
            updateLiveSummary()
        } else {
            tv_sms_units.text = (getSelectedUnits() + (smsDetails!!.minimumSMS * 5)).toString()
            updateSmsSummary()
        }
    }

    private fun onClearClicked(view: View) {
        // Null text empties the field, so getSelectedUnits reads 0 and the summary redraws with
        // zeros and a greyed tv_clear.
        tv_sms_units.text = null
        if (isLiveRecharge) {
            updateLiveSummary()
        } else {
            updateSmsSummary()
        }
    }

    private fun onPayClicked(view: View) {

        // Zero units stops here with an error, before any details are read.
        if (getSelectedUnits() == 0L) {
            showError(R.string.select_non_zero_value)
            return
        }

        if (isLiveRecharge) {
            // The live minimum is negativeCredits, or 0 when absent, plus minimumLive. With 3 and
            // 5, at least 8 units are required. The value is also logged.
            val minCredits = ((liveStreamData?.data?.negativeCredits?.toLong() ?: 0L) + liveStreamData?.data?.minimumLive!!).also { Log.d("mincredits", it.toString()) }

            if (getSelectedUnits() < minCredits) {
                showErrorMessage(getString(R.string.minimun_recharge_should_be_of, minCredits))
                return
            }

            // Subtotal and tax are each rounded before summing, then scaled by 100 and rounded
            // to Long. For 5 units at 12.5 with 18% tax: 62.5 + 11.25 = 73.75, sent as 7375.
            val subtotal = roundToTwoDecimals(getSelectedUnits().toFloat() * liveStreamData?.data?.perLiveCost!!)
            val taxAmount = roundToTwoDecimals((liveStreamData?.data?.tax ?: 0f) * subtotal / 100)

            startPayment(((subtotal + taxAmount)*100).roundToLong(), getSelectedUnits(), "Live Recharge")
        } else {
            // The SMS amount is the subtotal plus rounded tax, with toLong dropping any fraction.
            // For 10 units at perSmsCost 50 with tax 18, that is 500 + 90 = 590.
            val subtotal = getSelectedUnits() * smsDetails!!.perSmsCost
            val taxAmount = roundToTwoDecimals(smsDetails!!.tax!! * subtotal / 100)

            startPayment((subtotal + taxAmount).toLong(), getSelectedUnits(), "SMS Recharge")
        }
    }

    private fun updateLiveSummary() {
        tv_total_sms.text = "${getSelectedUnits()}"

        // Uses the same rounding steps as the live branch of onPayClicked, so the shown total
        // equals the amount pay sends, divided by 100.
        val subtotal = roundToTwoDecimals(getSelectedUnits().toFloat() * liveStreamData?.data?.perLiveCost!!)

        val gstAmount = roundToTwoDecimals((liveStreamData?.data?.tax ?: 0f) * subtotal / 100)

        tv_subtotal_sms.text = CurrencyFormatter.getInstance().format(subtotal.toString())
        tv_gst_sms.text = CurrencyFormatter.getInstance().format(gstAmount.toString())
        tv_price.text = CurrencyFormatter.getInstance().format((subtotal + gstAmount).toString())

        // The pay button shows the data manager's currency symbol with the total rounded again to
        // two decimals.
        val rupee = presenter.getDataManager().getCurrencySymbol()
        val amount = roundToTwoDecimals(subtotal + gstAmount)

        btn_pay.text = getString(R.string.recharge_for, rupee, amount)

        // tv_clear turns grey while nothing is selected and takes the primary colour otherwise;
        // its listener stays set either way.
        if (getSelectedUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    private fun updateSmsSummary() {
        tv_total_sms.text = "${getSelectedUnits()}"

        // Here the subtotal is divided by 100 before tax and display. For 10 units at perSmsCost
        // 50, it shows 5; with 18% tax, 0.9; total 5.9.
        val subtotal = getSelectedUnits() * smsDetails!!.perSmsCost / 100

        val gstAmount = roundToTwoDecimals(smsDetails!!.tax!! * subtotal / 100)

        tv_subtotal_sms.text = CurrencyFormatter.getInstance().format(subtotal.toString())
        tv_gst_sms.text = CurrencyFormatter.getInstance().format(gstAmount.toString())
        tv_price.text = CurrencyFormatter.getInstance().format((subtotal + gstAmount).toString())

        val rupee = presenter.getDataManager().getCurrencySymbol()
        val amount = subtotal + gstAmount

        btn_pay.text = getString(R.string.recharge_for, rupee, amount)

        if (getSelectedUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    //endregion

    //region SMS RECHARGE VIEW FUNCTIONS
    override fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {

        // Storing the details first enables the buttons through hasDetails and gives
        // updateSmsSummary its rates.
        this.smsDetails = smsDetails

        tv_sms_left_text.text = getString(R.string.sms_left)
        // A null argument fails here on the !!, although the parameter is nullable.
        tv_sms_left.text = "${smsDetails!!.smsLeft}"

        // Each label shows what its button adds: one, two and five times minimumSMS.
        tv_min_sms.text = String.format("+ %d", smsDetails.minimumSMS)
        tv_min_sms_2x.text = String.format("+ %d", smsDetails.minimumSMS * 2)
        tv_min_sms_5x.text = String.format("+ %d", smsDetails.minimumSMS * 5)

        tv_note.text = smsDetails.text

        // Resets the selection and totals so a fresh load starts at zero units; updateSmsSummary
        // then redraws them from the empty field.
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)

        totalText.text = getString(R.string.total_sms)

        // The tax row and its percentage appear only for a positive rate.
        if (smsDetails.tax!! > 0) {
            llGst.visibility = View.VISIBLE
            gstText.text = getString(R.string.gst_percent, smsDetails.tax)
        } else {
            llGst.visibility = View.GONE
        }

        updateSmsSummary()
    }

    override fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel) {
        // Storing the data first enables the buttons and gives updateLiveSummary its rates.
        this.liveStreamData = liveStreamData

        tv_sms_left_text.text = getString(R.string.duration_left)
        tv_sms_left.text = liveStreamData.data?.durationLeft

        // The labels mirror the live steps in the add handlers: one, two and four times
        // minimumLive.
        tv_min_sms.text = String.format("+ %d", (liveStreamData.data?.minimumLive))
        tv_min_sms_2x.text = String.format("+ %d", (liveStreamData.data?.minimumLive!! * 2))
        tv_min_sms_5x.text = String.format("+ %d", (liveStreamData.data?.minimumLive!! * 4))

        tv_note.text = liveStreamData.data?.text

        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)

        totalText.text = getString(R.string.total_duration_in_hrs)

        // A null tax skips this block. Otherwise the visibility comes from ViewUtils.getVisibility
        // on whether the rate is positive, and the percentage text is set only for a positive
        // rate.
        liveStreamData.data?.tax?.let {
            val gst = it.toFloat()

            llGst.visibility = ViewUtils.getVisibility(gst > 0)

            if (gst > 0) {
                gstText.text = getString(R.string.gst_percent, gst)
            }
        }

        updateLiveSummary()
    }

    override fun showLiveRechargeSuccess() {
        showToast(getString(R.string.live_stream_recharge_success))
        // RESULT_OK with an empty Intent tells the caller the recharge went through, and the
        // screen then closes.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun showSmsRechargeSuccess() {
        showToast(getString(R.string.sms_recharge_success))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
    //endregion

    //region RAZORPAY
    fun roundToTwoDecimals(value: Float): Float {
        // Formats with two decimals in the default locale and swaps a comma separator for a dot so
        // toFloat can parse it. For example, 73.754 becomes "73.75", or "73,75" in a comma locale,
        // and parses back to 73.75 as the nearest Float.
        return String.format(Locale.getDefault(), "%.2f", value).replace(",", ".").toFloat()
    }

    /**
     * The amount goes out as PARAM_AMOUNT and the units, as a string, as PARAM_ID. Request code
     * 6009 routes the result back to onActivityResult.
     */
    fun startPayment(amount: Long, units: Long, rechargeFor: String) {

        Log.d("amount",amount.toString())
        // PARAM_ID_LABEL carries "Live Recharge" or "SMS Recharge" from onPayClicked.
        startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", units.toString())
                .putExtra("PARAM_ID_LABEL", rechargeFor), 6009)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result for request 6009 is handled; a cancelled or failed payment
        // leaves the screen and its selection unchanged.
        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {

            val razorpayId = data?.getStringExtra("PARAM_RAZORPAY_ID")
            // A success without PARAM_RAZORPAY_ID shows an error and reports nothing to the
            // presenter.
            if (razorpayId == null) {
                showError(R.string.error_occured)
                return
            }

            // Units come back in PARAM_ID as startPayment sent them. If that is missing or not a
            // number, the current field value is used. A missing amount reads as 0.
            val units = data.getStringExtra("PARAM_ID")?.toLongOrNull()
                    ?: getSelectedUnits()
            val amount = data.getLongExtra("PARAM_AMOUNT", 0)

            // The mode flag, not anything in the result, picks which presenter call records the
            // payment.
            if (isLiveRecharge) {
                presenter.rechargeLive(razorpayId, amount, units)
            } else {
                presenter.rechargeSms(razorpayId, amount, units)
            }
        }
    }

    companion object
}

/*
 * Shows the list of contact errors passed in by the launching screen, with an optional header text
 * and an optional footer button, and lets the user resubmit the students. onCreate first reads the
 * error list, header, footer and batch code from the intent extras and hands the batch code to the
 * view model. Only then does it build the views, list and observer, because those steps read the
 * fields that the extras fill. The footer button's action depends on the type of the footer's
 * first call to action. An update request reports LOADING, SUCCESS or ERROR, which drive the
 * loading indicator; on success the screen returns RESULT_OK to its caller and closes.
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.Footer
import co.valmera.app.data.model.student.Header
import co.valmera.app.ui.base.BaseActivity

import co.valmera.app.databinding.ErrorListInfoBinding
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import core.app.main.ui.tutor.batchdetails.students.add.contacts.ErrorListViewModel
import core.app.main.ui.tutor.batchdetails.students.errors.adapter.ErrorListAdapter
import co.valmera.app.utils.DeepLinkHelper

class StudentErrorListInfoActivity : BaseActivity() {
    lateinit var binding: ErrorListInfoBinding
    lateinit var viewModel: ErrorListViewModel

    public var adapter: ErrorListAdapter? = null

    public var errorList: ArrayList<ContactErrorModel>? = null
    public var header: Header? = null
    public var footer: Footer? = null
    public var batchCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ErrorListInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel =
            ViewModelProvider(this, viewModelFactory).get(ErrorListViewModel::class.java)

        // The other extras are read only when the error list extra is present; otherwise header,
        // footer and batchCode all stay null, which hides the header and footer and leaves the
        // list empty.
        intent?.run {
            if(getParcelableArrayListExtra<ContactErrorModel>("extra_param_error_list") != null) {
                errorList = getParcelableArrayListExtra("extra_param_error_list")
                header = getParcelableExtra("extra_param_header")
                footer = getParcelableExtra("extra_param_footer")

                batchCode = getStringExtra("extra_param_batch_code")
            }
        }

        // The batch code is given to the view model here, before any update request can be sent;
        // it may be null when the extras were missing.
        viewModel.setBatchCode(batchCode)

        // This order matters: setupViews decides visibility from header and footer, and
        // setupRecyclerView from errorList, so both must run after the extras are read.
        setupViews()
        setupRecyclerView()
        observeViewModel()
    }

    /**
     * The home item is the toolbar's up arrow, which setupToolbar enables; it acts like the back
     * button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On SUCCESS the launching intent is handed back with RESULT_OK and the screen closes; on
     * ERROR only the loader is hidden, so the user stays here and can tap again.
     */
    fun observeViewModel() = with(viewModel) {
        getUpdateStudentsResponse().observe(this@StudentErrorListInfoActivity, Observer {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                }
                ResourceStatus.LOADING -> {
                    showLoading()
                }
            }
        })
    }

    /**
     * When errorList is null, no adapter or layout manager is set and the list shows nothing.
     */
    fun setupRecyclerView() = with(binding) {
        errorList?.let {
            adapter = ErrorListAdapter(it)
            recyclerView.layoutManager = LinearLayoutManager(this@StudentErrorListInfoActivity)
            recyclerView.adapter = adapter
        }
    }

    /**
     * UPDATE sends the whole error list for update, and HELPANDSUPPORT opens the help deeplink.
     * Any other type, or a null footer or call to action, acts as back. For HELPANDSUPPORT the
     * organization's own deeplink only gates the call: the link opened comes from getHelpDeeplink,
     * and if the organization deeplink is null the tap does nothing.
     */
    fun setupClickListeners() {
        binding.footerButton.setOnClickListener {

            if(footer?.cta1?.type == "UPDATE") {
                errorList?.let { list ->
                    viewModel.updateStudents(list)
                }
            } else if(footer?.cta1?.type == "HELPANDSUPPORT") {
                viewModel.getOrganizationDetails()?.helpAndSupport?.deeplink?.let {
                    DeepLinkHelper.openDeeplink(this@StudentErrorListInfoActivity, viewModel.getDataManager().getHelpDeeplink(), viewModel.getCurrentUser().type)
                }
            } else {
                onBackPressed()
            }
        }
    }

    /**
     * Runs only when text1 and text2 are both non-null; otherwise headerText keeps its layout
     * text. Example: with text1 "Need help? Contact support" and text2 "Contact support",
     * startIndex is 11 and endIndex is 26, so those 15 characters become a bold, underlined link.
     * indexOf marks only the first occurrence.
     */
    fun setupHeaderText() = with(binding) {
        header?.text1?.let { text1 ->
            header?.text2?.let {text2 ->
                if(text1.contains(text2)) {
                    // Create a SpannableStringBuilder with the desired text
                    val spannableStringBuilder = SpannableStringBuilder(text1)

                    // Find the index where text2 starts and ends in text1
                    val startIndex = text1.indexOf(text2)
                    val endIndex = startIndex + text2.length

                    // Create a ClickableSpan for the specific range of text2
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            DeepLinkHelper.openDeeplink(this@StudentErrorListInfoActivity, viewModel.getDataManager().getHelpDeeplink(), viewModel.getCurrentUser().type)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true // Apply underline
                            ds.typeface = Typeface.DEFAULT_BOLD // Bold the text
                        }
                    }

                    // Apply the ClickableSpan to the range of text2
                    spannableStringBuilder.setSpan(
                        clickableSpan,
                        startIndex,
                        endIndex,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    // Set the SpannableStringBuilder to the TextView
                    headerText.text = spannableStringBuilder

                    // A transparent highlight stops a colored flash when the link is tapped.
                    // LinkMovementMethod is what routes taps to the ClickableSpan.
                    headerText.highlightColor = Color.TRANSPARENT
                    headerText.movementMethod= LinkMovementMethod.getInstance()
                } else {
                    headerText.text = text1
                }
            }
        }
    }

    fun setupToolbar() = with(binding) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setTitleTextColor(resources.getColor(R.color.white))
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.add_student)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupViews() = with(binding) {
        setupClickListeners()
        setupToolbar()

        headerText.visibility = ViewUtils.visibleOrGone(header != null)
        header?.let { setupHeaderText() }

        // The count is errorList's size, or null when there is no list.
        errorCountText.text = getString(R.string.error_count, errorList?.size)

        footerButton.visibility = ViewUtils.visibleOrGone(footer != null)
        footerLayout.visibility = ViewUtils.visibleOrGone(footer != null)
        // The description is shown only when it is non-null, even if the footer itself exists.
        footerDescription.visibility = ViewUtils.visibleOrGone(footer?.description != null)
        footerDescription.text = footer?.description

        footer?.cta1?.text?.let { footerText ->
            footerButton.text = footerText
        }

        // Color.parseColor throws IllegalArgumentException on a malformed string such as one
        // missing the leading '#'.
        footer?.cta1?.color?.let { textColor ->
            footerButton.setTextColor(Color.parseColor(textColor))
        }
    }

    companion object
}

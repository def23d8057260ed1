/*
 * Help screen for coupons with four collapsible steps, each made of a down arrow, an up arrow and
 * an info layout. Tapping the down arrow hides it and shows the up arrow and the info; tapping the
 * up arrow reverses this. Views are reached through synthetic properties generated from the
 * coupon_help layout, so setContentView must come before any listener is set. The presenter is
 * injected and then attached to this screen.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton

import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

import core.app.main.ui.base.CouponHelpView
import core.app.main.ui.base.MvpPresenter
import core.app.main.ui.tutor.couponmanagement.couponhelp.CouponHelpPresenter

import kotlinx.android.synthetic.main.coupon_help.*

import javax.inject.Inject

class CouponHelp : BaseActivity(), CouponHelpView {

    @Inject
    lateinit var presenter: CouponHelpPresenter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_help)

        // Injection must finish before onAttach uses the presenter; injectDependencies does both
        // in that order.
        injectDependencies()
        setupToolbar()

        // These synthetic references resolve only after setContentView has inflated the layout
        // above.
        stepOneArrowDown.setOnClickListener { onStepOneExpand(stepOneArrowDown) }
        stepOneArrowUp.setOnClickListener { onStepOneCollapse(stepOneArrowUp) }

        stepTwoArrowDown.setOnClickListener { onStepTwoExpand(stepTwoArrowDown) }
        stepTwoArrowUp.setOnClickListener { onStepTwoCollapse(stepTwoArrowUp) }

        stepThreeArrowDown.setOnClickListener { onStepThreeExpand(stepThreeArrowDown) }
        stepThreeArrowUp.setOnClickListener { onStepThreeCollapse(stepThreeArrowUp) }

        stepFourArrowDown.setOnClickListener { onStepFourExpand(stepFourArrowDown)  }
        stepFourArrowUp.setOnClickListener { onStepFourCollapse(stepFourArrowUp) }
    }

    /**
     * The parameter has the same name as the synthetic property and is that same view. After each
     * expand or collapse call, exactly one of the step's two arrows is visible.
     */
    private fun onStepOneExpand(stepOneArrowDown: ImageButton) {
        stepOneArrowDown.visibility = View.GONE
        stepOneArrowUp.visibility = View.VISIBLE
        ll_stepOneInfo.visibility = View.VISIBLE
    }

    private fun onStepOneCollapse(stepOneArrowUp: ImageButton) {
        stepOneArrowUp.visibility = View.GONE
        stepOneArrowDown.visibility = View.VISIBLE
        ll_stepOneInfo.visibility = View.GONE
    }

    private fun onStepTwoExpand(stepTwoArrowDown: ImageButton) {
        stepTwoArrowDown.visibility = View.GONE
        stepTwoArrowUp.visibility = View.VISIBLE
        ll_stepTwoInfo.visibility = View.VISIBLE
    }

    private fun onStepTwoCollapse(stepTwoArrowUp: ImageButton) {
        stepTwoArrowUp.visibility = View.GONE
        stepTwoArrowDown.visibility = View.VISIBLE
        ll_stepTwoInfo.visibility = View.GONE
    }

    private fun onStepThreeExpand(stepThreeArrowDown: ImageButton) {
        stepThreeArrowDown.visibility = View.GONE
        stepThreeArrowUp.visibility = View.VISIBLE
        ll_stepThreeInfo.visibility = View.VISIBLE
    }

    private fun onStepThreeCollapse(stepThreeArrowUp: ImageButton) {
        stepThreeArrowUp.visibility = View.GONE
        stepThreeArrowDown.visibility = View.VISIBLE
        ll_stepThreeInfo.visibility = View.GONE
    }

    private fun onStepFourExpand(stepFourArrowDown: ImageButton) {
        stepFourArrowDown.visibility = View.GONE
        stepFourArrowUp.visibility = View.VISIBLE
        ll_stepFourInfo.visibility = View.VISIBLE
    }

    private fun onStepFourCollapse(stepFourArrowUp: ImageButton) {
        stepFourArrowUp.visibility = View.GONE
        stepFourArrowDown.visibility = View.VISIBLE
        ll_stepFourInfo.visibility = View.GONE
    }

    /**
     * The home item is the toolbar's up arrow enabled in setupToolbar; it acts like the back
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
     * The presenter is declared with a star projection, so it is cast to
     * MvpPresenter<CouponHelpView> to attach this activity as its view.
     */
    fun injectDependencies() {
        getActivityComponent().inject(this)
        (presenter as MvpPresenter<CouponHelpView>).onAttach(this)
    }

    /**
     * The toolbar is installed as the action bar first, so the up-arrow and title settings that
     * follow apply to it.
     */
    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.information)
    }
}

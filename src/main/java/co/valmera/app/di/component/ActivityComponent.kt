/*
 * Dagger subcomponent whose inject methods fill the @Inject members of six screens. It uses
 * PresenterModule's presenters alongside everything AppComponent provides. Screens obtain a fresh
 * one through BaseActivity.getActivityComponent().
 */
package co.valmera.app.di.component

import co.valmera.app.di.module.PresenterModule
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.student.onboardingKyc.StudentKycActivity
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import dagger.Subcomponent

@Subcomponent(modules = [PresenterModule::class])
interface ActivityComponent {

    fun inject(activity: AddEditParentActivity)

    fun inject(activity: StudentKycActivity)

    fun inject(activity: StudentHomeActivity)

    fun inject(activity: CreateCoupon)

    fun inject(activity: CouponHelp)

    fun inject(activity: SmsRechargeActivity)
}

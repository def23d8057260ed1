/*
 * Binds each presenter interface the screens inject to its implementation class, which Dagger must
 * be able to build itself. Every method returns its argument unchanged and carries no scope, so
 * each injection gets a new instance unless the implementation class is scoped.
 */
package co.valmera.app.di.module

import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponCreatePresenter
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponCreatePresenterImpl
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponCreateView
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeMvpPresenter
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargePresenter
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeView
import core.app.main.ui.base.CouponHelpView
import core.app.main.ui.tutor.couponmanagement.couponhelp.CouponHelpPresenter
import core.app.main.ui.tutor.couponmanagement.couponhelp.CouponHelpPresenterImpl
import dagger.Module
import dagger.Provides
import lib.app.core.ui.common.profile.parent.ParentEditPresenter
import lib.app.core.ui.common.profile.parent.ParentEditPresenterImpl
import lib.app.core.ui.common.profile.parent.ParentEditView

@Module
class PresenterModule {

    @Provides
    fun provideCouponCreatePresenter(presenter: CouponCreatePresenterImpl<CouponCreateView>): CouponCreatePresenter<CouponCreateView> = presenter

    @Provides
    fun provideCouponHelpPresenter(presenter: CouponHelpPresenterImpl<CouponHelpView>): CouponHelpPresenter<*> = presenter

    @Provides
    fun provideSmsRechargePresenter(presenter: SmsRechargePresenter<SmsRechargeView>): SmsRechargeMvpPresenter<SmsRechargeView> = presenter

    @Provides
    fun provideParentEditPresenter(presenter: ParentEditPresenterImpl<ParentEditView>): ParentEditPresenter<ParentEditView> = presenter
}

/*
 * Tells Dagger at compile time which concrete classes stand behind two framework types. Each
 * abstract @Binds method maps its parameter class, a screen's ViewModel subclass, to the ViewModel
 * type, and one method maps app.ui.base.ViewModelFactory to ViewModelProvider.Factory. No method
 * here has a body or is called by app code: Dagger reads the signatures, generates the wiring and
 * constructs the parameter class itself. Each class is named by its full package path instead of
 * an import, so renaming or moving one means editing its path here.
 */
package app.di.binds

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module

@Module
abstract class ViewModelBindsModule {

    @Binds
    abstract fun bindReferralActivityViewModel(viewModel: app.ui.home.profile.account.user.ReferralActivityViewModel): ViewModel

    @Binds
    abstract fun bindUserProfileViewModel(viewModel: app.ui.home.profile.account.user.UserProfileViewModel): ViewModel

    @Binds
    abstract fun bindBannedUserQRViewModel(viewModel: app.ui.home.misc.BannedUserQRViewModel): ViewModel

    @Binds
    abstract fun bindInboxViewModel(viewModel: app.ui.home.courses.inbox.InboxViewModel): ViewModel

    @Binds
    abstract fun bindHomePageViewModel(viewModel: app.ui.start.shared.dashboard.home.HomePageViewModel): ViewModel

    @Binds
    abstract fun bindChangePasswordViewModel(viewModel: app.ui.home.profile.settings.preferences.ChangePasswordViewModel): ViewModel

    @Binds
    abstract fun bindAccountsFragmentViewModel(viewModel: app.ui.home.profile.account.user.AccountsFragmentViewModel): ViewModel

    @Binds
    abstract fun bindFilesPagingViewModel(viewModel: app.ui.common.help.faq.files.FilesPagingViewModel): ViewModel

    @Binds
    abstract fun bindPostPreviewViewModel(viewModel: app.ui.common.notes.folders.PostPreviewViewModel): ViewModel

    @Binds
    abstract fun bindChatViewModel(viewModel: app.ui.home.courses.chat.ChatViewModel): ViewModel

    @Binds
    abstract fun bindIDCardViewModel(viewModel: app.ui.student.idcard.IDCardViewModel): ViewModel

    @Binds
    abstract fun bindPreferencesFragmentViewModel(viewModel: app.ui.home.profile.settings.preferences.PreferencesFragmentViewModel): ViewModel

    @Binds
    abstract fun bindSectionViewModel(viewModel: app.ui.home.info.section.SectionViewModel): ViewModel

    @Binds
    abstract fun bindBuyPackagesListViewModel(viewModel: app.ui.home.courses.packages.BuyPackagesListViewModel): ViewModel

    @Binds
    abstract fun bindUserVerificationViewModel(viewModel: app.ui.common.store.verification.UserVerificationViewModel): ViewModel

    /**
     * Its path starts with app.core.main rather than app.ui, unlike most entries, so look in that
     * package when changing this ViewModel.
     */
    @Binds
    abstract fun bindStudentKycViewModel(viewModel: app.core.main.ui.student.kyc.StudentKycViewModel): ViewModel

    @Binds
    abstract fun bindFAQsViewModel(viewModel: app.ui.common.help.faq.FAQsViewModel): ViewModel

    @Binds
    abstract fun bindStickyNotesViewModel(viewModel: app.ui.common.notes.folders.StickyNotesViewModel): ViewModel

    @Binds
    abstract fun bindVisitGiftFragmentViewModel(viewModel: app.ui.common.store.gifts.VisitGiftFragmentViewModel): ViewModel

    @Binds
    abstract fun bindCareerAcademicServicesViewModel(viewModel: app.ui.home.profile.account.user.CareerAcademicServicesViewModel): ViewModel

    @Binds
    abstract fun bindSettingsFragmentViewModel(viewModel: app.ui.home.profile.settings.preferences.SettingsFragmentViewModel): ViewModel

    @Binds
    abstract fun bindInstituteFpSettingsViewModel(viewModel: app.ui.home.courses.packages.institute.InstituteFpSettingsViewModel): ViewModel

    @Binds
    abstract fun bindImportDataViewModel(viewModel: app.ui.common.store.tests.imports.ImportDataViewModel): ViewModel

    @Binds
    abstract fun bindFeeReceiptListViewModel(viewModel: app.ui.home.courses.packages.receipts.FeeReceiptListViewModel): ViewModel

    /**
     * Its path lies under core.app.main, outside the app package tree, so this module compiles
     * only while that package is on the compile path.
     */
    @Binds
    abstract fun bindErrorListViewModel(viewModel: core.app.main.ui.tutor.batchdetails.students.add.contacts.ErrorListViewModel): ViewModel

    @Binds
    abstract fun bindSyllabusFragmentViewModel(viewModel: app.ui.home.courses.study.syllabus.SyllabusFragmentViewModel): ViewModel

    @Binds
    abstract fun bindHomeworkListViewModel(viewModel: app.ui.home.courses.homework.HomeworkListViewModel): ViewModel

    @Binds
    abstract fun bindNewOfferingPageViewModel(viewModel: app.ui.home.courses.NewOfferingPageViewModel): ViewModel

    @Binds
    abstract fun bindChapterTopicDetailViewModel(viewModel: app.ui.home.misc.chapters.ChapterTopicDetailViewModel): ViewModel

    @Binds
    abstract fun bindAttendanceSummaryViewModel(viewModel: app.ui.student.attendance.summary.AttendanceSummaryViewModel): ViewModel

    @Binds
    abstract fun bindTestListViewModel(viewModel: app.ui.base.TestListViewModel): ViewModel

    @Binds
    abstract fun bindTodoViewModel(viewModel: app.ui.base.TodoViewModel): ViewModel

    @Binds
    abstract fun bindNotificationViewModel(viewModel: app.ui.base.NotificationViewModel): ViewModel

    @Binds
    abstract fun bindHomeworkSolutionViewModel(viewModel: app.ui.common.homework.HomeworkSolutionViewModel): ViewModel

    @Binds
    abstract fun bindLiveStudentCourseViewModel(viewModel: app.ui.common.live.LiveStudentCourseViewModel): ViewModel

    @Binds
    abstract fun bindNewSyllabusFragmentViewModel(viewModel: app.ui.home.courses.inbox.syllabus.NewSyllabusFragmentViewModel): ViewModel

    @Binds
    abstract fun bindHomeworkViewModel(viewModel: app.ui.common.homework.HomeworkViewModel): ViewModel

    @Binds
    abstract fun bindStudyMaterialViewModel(viewModel: app.ui.common.studymaterial.StudyMaterialViewModel): ViewModel

    @Binds
    abstract fun bindGuideListingViewModel(viewModel: app.ui.common.store.guides.GuideListingViewModel): ViewModel

    @Binds
    abstract fun bindWebinarViewModel(viewModel: app.ui.base.webinar.WebinarViewModel): ViewModel

    /**
     * This is the one binding whose target is not ViewModel. Code that injects
     * ViewModelProvider.Factory receives app.ui.base.ViewModelFactory, so swapping the factory
     * class means changing only this parameter type.
     */
    @Binds
    abstract fun bindViewModelFactory(factory: app.ui.base.ViewModelFactory): ViewModelProvider.Factory

    @Binds
    abstract fun bindServiceDetailsViewModel(viewModel: app.prefs.services.details.ServiceDetailsViewModel): ViewModel

    @Binds
    abstract fun bindContentChaptersViewModel(viewModel: app.ui.home.content.ContentChaptersViewModel): ViewModel

    @Binds
    abstract fun bindStudentCourseDescriptionViewModel(viewModel: app.ui.common.course.description.StudentCourseDescriptionViewModel): ViewModel

    @Binds
    abstract fun bindPurchageDetailsViewModel(viewModel: app.ui.common.store.tests.purchases.PurchageDetailsViewModel): ViewModel

    @Binds
    abstract fun bindImportedTestEditViewModel(viewModel: app.ui.common.store.tests.imports.ImportedTestEditViewModel): ViewModel

    @Binds
    abstract fun bindFolderListingViewModel(viewModel: app.ui.common.notes.folders.FolderListingViewModel): ViewModel

    /**
     * To add a screen, add another abstract method like this one with a distinct name. Dagger
     * ignores the method name, so only the parameter and return types decide the binding.
     */
    @Binds
    abstract fun bindAddEditFilesViewModel(viewModel: app.ui.common.attachments.AddEditFilesViewModel): ViewModel
}

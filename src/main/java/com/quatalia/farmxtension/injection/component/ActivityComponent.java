/*
 * Declares the Dagger subcomponent that performs field injection into the app's activities and
 * fragments. Dagger generates an implementation in which each inject overload sets the
 * @Inject-annotated members of the object passed in. Those values come from ActivityModule, from
 * the parent component that creates this subcomponent, or from types with @Inject constructors.
 * Bindings marked @PerActivity are created once per component instance and shared by every object
 * injected through that same instance. A screen must call its overload before it reads any
 * injected field, since those fields stay null until then.
 */
package com.quatalia.farmxtension.injection.component;

import com.quatalia.farmxtension.injection.PerActivity;
import com.quatalia.farmxtension.injection.module.ActivityModule;
import com.quatalia.farmxtension.ui.barcode.BarcodeActivity;
import com.quatalia.farmxtension.ui.camera.CustomCameraActivity;
import com.quatalia.farmxtension.ui.change_password.NewUpdatePasswordActivity;
import com.quatalia.farmxtension.ui.change_phone_number.ChangePhoneNumberActivity;
import com.quatalia.farmxtension.ui.change_phone_number.FragmentConfirmOtp;
import com.quatalia.farmxtension.ui.change_phone_number.FragmentPreviewNumber;
import com.quatalia.farmxtension.ui.change_phone_number.FragmentRequestOtp;
import com.quatalia.farmxtension.ui.change_phone_number.FragmentStatusChangeNumber;
import com.quatalia.farmxtension.ui.chat.AddGroupMemberActivity;
import com.quatalia.farmxtension.ui.chat.ChatActivity;
import com.quatalia.farmxtension.ui.chat.ContactActivity;
import com.quatalia.farmxtension.ui.chat.EditRoomNameActivity;
import com.quatalia.farmxtension.ui.chat.GroupChatCreationActivity;
import com.quatalia.farmxtension.ui.chat.GroupInfoFragment;
import com.quatalia.farmxtension.ui.chat.RoomInfoActivity;
import com.quatalia.farmxtension.ui.chat_history.ChatHistoryFragment;
import com.quatalia.farmxtension.ui.check_connection.CheckConnectionActivity;
import com.quatalia.farmxtension.ui.dashboard.DashboardActivity;
import com.quatalia.farmxtension.ui.detail_action_plan.DetailActionPlanActivity;
import com.quatalia.farmxtension.ui.forecast.ForecastActivity;
import com.quatalia.farmxtension.ui.forget_password.ForgetPasswordActivity;
import com.quatalia.farmxtension.ui.forget_password.SetPasswordActivity;
import com.quatalia.farmxtension.ui.forget_password.new_ui.ForgetIdOrPasswordActivity;
import com.quatalia.farmxtension.ui.forget_password.new_ui.FragmentConfirmCode;
import com.quatalia.farmxtension.ui.forget_password.new_ui.FragmentRequestCode;
import com.quatalia.farmxtension.ui.forget_password.new_ui.FragmentResetPassword;
import com.quatalia.farmxtension.ui.forget_password.new_ui.FragmentStatusCompleted;
import com.quatalia.farmxtension.ui.forget_password.old_ui.CreateForgotPasswordFragment;
import com.quatalia.farmxtension.ui.forget_password.old_ui.InputEmailFragment;
import com.quatalia.farmxtension.ui.forget_password.old_ui.InputVerificationFragment;
import com.quatalia.farmxtension.ui.forget_password.old_ui.NewForgotPasswordActivity;
import com.quatalia.farmxtension.ui.forget_password.old_ui.StatusFragment;
import com.quatalia.farmxtension.ui.greeting.GreetingActivity;
import com.quatalia.farmxtension.ui.inbox.InboxActivity;
import com.quatalia.farmxtension.ui.knowledge_manual.KnowledgeManualActivity;
import com.quatalia.farmxtension.ui.knowledge_video.KnowledgeVideoActivity;
import com.quatalia.farmxtension.ui.koltipay.KpMainFragment;
import com.quatalia.farmxtension.ui.landingpage.LandingPageActivity;
import com.quatalia.farmxtension.ui.loan.list.LoanDetailActivity;
import com.quatalia.farmxtension.ui.loan.list.LoanListActivity;
import com.quatalia.farmxtension.ui.loan.submission.farmer.LoanFarmerActivity;
import com.quatalia.farmxtension.ui.loan.submission.summary.LoanSummaryActivity;
import com.quatalia.farmxtension.ui.main.AccountFragment;
import com.quatalia.farmxtension.ui.main.DashboardFragment;
import com.quatalia.farmxtension.ui.main.MainActivity2;
import com.quatalia.farmxtension.ui.main.SettingFragment;
import com.quatalia.farmxtension.ui.main_events.MainEventMenuActivity;
import com.quatalia.farmxtension.ui.main_events.MainEventMenuActivityNewUI;
import com.quatalia.farmxtension.ui.main_events.MainEventsActivity;
import com.quatalia.farmxtension.ui.main_events.MainEventsActivityNewUI;
import com.quatalia.farmxtension.ui.main_events.tablet.MainEventActivityTablet;
import com.quatalia.farmxtension.ui.main_events.tablet.MainEventFragmentTablet;
import com.quatalia.farmxtension.ui.message.MessageFragment;
import com.quatalia.farmxtension.ui.message_detail.MessageDetailActivity;
import com.quatalia.farmxtension.ui.newregister.CreatePasswordFragment;
import com.quatalia.farmxtension.ui.newregister.InputDataFragment;
import com.quatalia.farmxtension.ui.newregister.InputOtpFragment;
import com.quatalia.farmxtension.ui.newregister.RegistrationActivity;
import com.quatalia.farmxtension.ui.newregister.StatusRegistrationFragment;
import com.quatalia.farmxtension.ui.newregister.TermsOfUseFragment;
import com.quatalia.farmxtension.ui.news.NewsActivity;
import com.quatalia.farmxtension.ui.news.NewsFragment;
import com.quatalia.farmxtension.ui.news_detail.NewsDetailActivity;
import com.quatalia.farmxtension.ui.newsignin.LoginActivity;
import com.quatalia.farmxtension.ui.preference_language.PreferenceLanguageActivity;
import com.quatalia.farmxtension.ui.printer.PrinterSettingActivity;
import com.quatalia.farmxtension.ui.questioner.SearchEventsActivity;
import com.quatalia.farmxtension.ui.register.RegisterActivity;
import com.quatalia.farmxtension.ui.register.SignUpConfirm;
import com.quatalia.farmxtension.ui.restore.RestoreDatabaseActivity;
import com.quatalia.farmxtension.ui.review_events.ReviewEventsActivity;
import com.quatalia.farmxtension.ui.signin.AuthDetailActivity;
import com.quatalia.farmxtension.ui.signin.NewPasswordActivity;
import com.quatalia.farmxtension.ui.signin.Signin2StepActivity;
import com.quatalia.farmxtension.ui.signin.SigninActivity;
import com.quatalia.farmxtension.ui.splash.SplashActivity;
import com.quatalia.farmxtension.ui.sub_events.SubEventsActivity;
import com.quatalia.farmxtension.ui.sub_events.SubEventsActivityNewUI;
import com.quatalia.farmxtension.ui.sub_events.garden.FarmerGardenActivity;
import com.quatalia.farmxtension.ui.sync_result.SyncFailedInfoActivity;
import com.quatalia.farmxtension.ui.synchronize.SyncActivity;
import com.quatalia.farmxtension.ui.synchronize_global.SyncGlobalActivity;
import com.quatalia.farmxtension.ui.terms.TermsActivity;
import com.quatalia.farmxtension.ui.ticket.CustomTicketActivity;
import com.quatalia.farmxtension.ui.training.TrainingActivity;
import com.quatalia.farmxtension.ui.update_password.UpdatePasswordActivity;
import com.quatalia.farmxtension.ui.view_event.ViewEventActivity;
import com.quatalia.farmxtension.ui.view_event.ViewFarmActivity;
import com.quatalia.farmxtension.ui.web.WebActivity;

import dagger.Subcomponent;

@PerActivity
@Subcomponent(modules = ActivityModule.class)
public interface ActivityComponent {
	void inject(BarcodeActivity barcodeActivity);

	void inject(CustomCameraActivity customCameraActivity);

	void inject(NewUpdatePasswordActivity changePasswordActivity);

	void inject(ChangePhoneNumberActivity changePhoneNumberActivity);

	void inject(FragmentConfirmOtp fragmentConfirmOtp);

	void inject(FragmentPreviewNumber fragmentPreviewNumber);

	void inject(FragmentRequestOtp fragmentRequestOtp);

	void inject(FragmentStatusChangeNumber fragmentStatusChangeNumber);

	void inject(AddGroupMemberActivity addGroupMemberActivity);

	void inject(ChatActivity chatActivity);

	void inject(ContactActivity contactActivity);

	void inject(EditRoomNameActivity editRoomNameActivity);

	void inject(GroupChatCreationActivity groupChatCreationActivity);

	void inject(GroupInfoFragment groupInfoFragment);

	void inject(RoomInfoActivity roomInfoActivity);

	void inject(ChatHistoryFragment chatHistoryFragment);

	void inject(CheckConnectionActivity checkConnectionActivity);

	void inject(DashboardActivity dashboardActivity);

	void inject(DetailActionPlanActivity detailActionPlanActivity);

	void inject(ForecastActivity forecastActivity);

	void inject(ForgetPasswordActivity forgetPasswordActivity);

	void inject(SetPasswordActivity setPasswordActivity);

	/**
	 * Only the parameter type takes part in overload resolution, so this overload and the
	 * ForgetPasswordActivity one differ by type alone, even though both name their parameter
	 * forgetPasswordActivity.
	 */
	void inject(ForgetIdOrPasswordActivity forgetPasswordActivity);

	void inject(FragmentConfirmCode fragmentConfirmCode);

	void inject(FragmentRequestCode fragmentRequestCode);

	void inject(FragmentResetPassword fragmentResetPassword);

	void inject(FragmentStatusCompleted fragmentStatusCompleted);

	void inject(CreateForgotPasswordFragment createForgotPasswordFragment);

	void inject(InputEmailFragment inputEmailFragment);

	void inject(InputVerificationFragment inputVerificationFragment);

	void inject(NewForgotPasswordActivity newForgotPasswordActivity);

	void inject(StatusFragment statusFragment);

	void inject(GreetingActivity greetingActivity);

	void inject(InboxActivity inboxActivity);

	void inject(KnowledgeManualActivity knowledgeManualActivity);

	void inject(KnowledgeVideoActivity knowledgeVideoActivity);

	void inject(KpMainFragment kpMainFragment);

	void inject(LandingPageActivity landingPageActivity);

	void inject(LoanDetailActivity loanDetailActivity);

	void inject(LoanListActivity loanListActivity);

	void inject(LoanFarmerActivity loanFarmerActivity);

	void inject(LoanSummaryActivity loanSummaryActivity);

	void inject(AccountFragment accountFragment);

	void inject(DashboardFragment dashboardPage);

	void inject(MainActivity2 mainActivity);

	void inject(SettingFragment settingsPage);

	void inject(MainEventMenuActivity mainEventMenuActivity);

	void inject(MainEventMenuActivityNewUI mainEventMenuActivityNewUI);

	void inject(MainEventsActivity mainEventsActivity);

	void inject(MainEventsActivityNewUI mainEventsActivityNewUI);

	void inject(MainEventActivityTablet mainEventActivityTablet);

	void inject(MainEventFragmentTablet mainEventFragmentTablet);

	void inject(MessageFragment messageFragment);

	void inject(MessageDetailActivity messageDetailActivity);

	void inject(CreatePasswordFragment createPasswordFragment);

	void inject(InputDataFragment inputDataFragment);

	void inject(InputOtpFragment inputOtpFragment);

	void inject(RegistrationActivity registrationActivity);

	void inject(StatusRegistrationFragment statusRegistrationFragment);

	void inject(TermsOfUseFragment termsOfUseFragment);

	/**
	 * NewsActivity and NewsFragment share the parameter name newsPage. The two types are distinct,
	 * so the overloads do not clash.
	 */
	void inject(NewsActivity newsPage);

	void inject(NewsFragment newsPage);

	void inject(NewsDetailActivity newsDetailActivity);

	void inject(LoginActivity loginActivity);

	void inject(PreferenceLanguageActivity preferenceLanguageActivity);

	void inject(PrinterSettingActivity printerSettingActivity);

	void inject(SearchEventsActivity searchEventsActivity);

	void inject(RegisterActivity registerActivity);

	void inject(SignUpConfirm signUpConfirm);

	void inject(RestoreDatabaseActivity restoreBackup);

	void inject(ReviewEventsActivity reviewEventsActivity);

	void inject(AuthDetailActivity selectAuthDetailActivity);

	void inject(NewPasswordActivity newPasswordActivity);

	void inject(Signin2StepActivity signin2StepActivity);

	void inject(SigninActivity signinActivity);

	void inject(SplashActivity splashActivity);

	void inject(SubEventsActivity subEventsActivity);

	/**
	 * Each class needs its own overload even when classes are related, because Dagger builds a
	 * distinct injector per listed type and the call matches by exact static type.
	 */
	void inject(SubEventsActivityNewUI subEventsActivityNewUI);

	void inject(FarmerGardenActivity farmerGardenActivity);

	void inject(SyncFailedInfoActivity syncFailedInfoActivity);

	void inject(SyncActivity syncActivity);

	void inject(SyncGlobalActivity syncActivityGlobal);

	void inject(TermsActivity termsActivity);

	void inject(CustomTicketActivity customTicketActivity);

	/**
	 * This is the imported TrainingActivity. A second class with the same simple name lives in the
	 * training_backup package, which is why the next overload spells out its full name.
	 */
	void inject(TrainingActivity trainingActivity);

	/**
	 * Fully qualified because the import already takes the simple name. Both overloads are legal
	 * since the parameter types are different classes, and each caller gets the matching one from
	 * its own static type.
	 */
	void inject(com.quatalia.farmxtension.ui.training_backup.TrainingActivity trainingActivity);

	void inject(UpdatePasswordActivity updatePasswordActivity);

	void inject(ViewEventActivity viewEventActivity);

	void inject(ViewFarmActivity viewFarmActivity);

	/**
	 * A new screen needs a new overload here. A class with no entry has no inject method for its
	 * own type, and a call passing it would not compile.
	 */
	void inject(WebActivity webActivity);
}

/*
 * Builds the presenter graph between the application graph and each screen. The Builder requires
 * an ApplicationComponent, initialize wires presenter providers that pull DataManager or
 * DatabaseHelper from it, and activityComponent returns a new inner ActivityComponentImpl whose
 * inject methods fill a target's fields through the MembersInjector helpers. The DoubleCheck
 * providers live on this object, so every ActivityComponentImpl made from one instance hands out
 * the same MainPresenter, DashPresenter, training, knowledge and MainEventsPresenter objects.
 * TrackingPresenter and the tablet fragment's adapter are made anew on each injection.
 */
package com.quatalia.farmxtension.injection.component;

import com.quatalia.farmxtension.data.DataManager;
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
import com.quatalia.farmxtension.ui.knowledge_manual.KnowledgeManualActivity_MembersInjector;
import com.quatalia.farmxtension.ui.knowledge_manual.KnowledgeManualPresenter;
import com.quatalia.farmxtension.ui.knowledge_video.KnowledgeVideoActivity;
import com.quatalia.farmxtension.ui.knowledge_video.KnowledgeVideoActivity_MembersInjector;
import com.quatalia.farmxtension.ui.knowledge_video.KnowledgeVideoPresenter;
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
import com.quatalia.farmxtension.ui.main.MainActivity2_MembersInjector;
import com.quatalia.farmxtension.ui.main.MainPresenter;
import com.quatalia.farmxtension.ui.main.DashPresenter;
import com.quatalia.farmxtension.ui.main.DashboardFragment_MembersInjector;
import com.quatalia.farmxtension.ui.adapter.MainEventAdapterNewUI;
import com.quatalia.farmxtension.ui.common.TrackingPresenter;
import com.quatalia.farmxtension.ui.main_events.MainEventsPresenter;
import com.quatalia.farmxtension.ui.main_events.tablet.MainEventFragmentTablet_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * ConfigPersistentComponent, written by hand in the shape of Dagger's output. Its @ConfigPersistent
 * presenters are made once per component, so an activity keeps them across a rotation; the
 * ActivityComponent made for each activity instance hands them to the inject targets. Targets with
 * no injected members get an empty inject method, as Dagger writes it.
 */
public final class DaggerConfigPersistentComponent implements ConfigPersistentComponent {
  /**
   * The only source of app-wide objects, since this component has no module of its own.
   */
  private final ApplicationComponent applicationComponent;

  /**
   * An unscoped forward to dataManager(), which DaggerApplicationComponent already scopes to one
   * instance, so no second cache is needed here.
   */
  private Provider<DataManager> dataManagerProvider;

  /**
   * Each presenter field below holds its DoubleCheck wrapper, which is itself the cache: one
   * instance per component for the component's whole life.
   */
  private Provider<MainPresenter> mainPresenterProvider;

  /**
   * Written with its full name because ui.training_backup has a TrainingPresenter with the same
   * simple name; the next field but one is that other class.
   */
  private Provider<com.quatalia.farmxtension.ui.training.TrainingPresenter> trainingPresenterProvider;

  private Provider<DashPresenter> dashPresenterProvider;

  private Provider<com.quatalia.farmxtension.ui.training_backup.TrainingPresenter> trainingBackupPresenterProvider;

  private Provider<KnowledgeManualPresenter> knowledgeManualPresenterProvider;

  private Provider<KnowledgeVideoPresenter> knowledgeVideoPresenterProvider;

  /**
   * Not scoped, unlike the presenter fields around it.
   */
  private Provider<TrackingPresenter> trackingPresenterProvider;

  /**
   * Shared by every MainEventFragmentTablet injected through this component.
   */
  private Provider<MainEventsPresenter> mainEventsPresenterProvider;

  private DaggerConfigPersistentComponent(Builder builder) {
    this.applicationComponent = builder.applicationComponent;
    initialize();
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize() {
    // A method reference to the component: the DataManager is fetched on each get, not captured
    // now.
    this.dataManagerProvider = applicationComponent::dataManager;
    // The first get builds MainPresenter with the app DataManager. DoubleCheck runs the lambda at
    // most once, even if gets race on several threads, and later gets return that same object.
    this.mainPresenterProvider = DoubleCheck.provider(() -> new MainPresenter(dataManagerProvider.get()));
    this.trainingPresenterProvider = DoubleCheck.provider(() -> new com.quatalia.farmxtension.ui.training.TrainingPresenter(dataManagerProvider.get()));
    // DashPresenter, the backup TrainingPresenter and MainEventsPresenter are built with
    // no-argument constructors, so they take nothing from the graph.
    this.dashPresenterProvider = DoubleCheck.provider(DashPresenter::new);
    this.trainingBackupPresenterProvider = DoubleCheck.provider(com.quatalia.farmxtension.ui.training_backup.TrainingPresenter::new);
    this.knowledgeManualPresenterProvider = DoubleCheck.provider(() -> new KnowledgeManualPresenter(dataManagerProvider.get()));
    this.knowledgeVideoPresenterProvider = DoubleCheck.provider(() -> new KnowledgeVideoPresenter(dataManagerProvider.get()));
    // No DoubleCheck: each get makes a new TrackingPresenter, each given
    // applicationComponent.databaseHelper(), which DaggerApplicationComponent scopes to one
    // instance.
    this.trackingPresenterProvider = () -> new TrackingPresenter(applicationComponent.databaseHelper());
    this.mainEventsPresenterProvider = DoubleCheck.provider(MainEventsPresenter::new);
  }

  @Override
  public ActivityComponent activityComponent(ActivityModule activityModule) {
    // Makes a new ActivityComponentImpl on each call, sharing this component's providers; a null
    // module throws a NullPointerException here.
    return new ActivityComponentImpl(Preconditions.checkNotNull(activityModule));
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Rejects null at once with a NullPointerException.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public ConfigPersistentComponent build() {
      // Fails with an IllegalStateException when the setter was never called, naming the
      // ApplicationComponent class.
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerConfigPersistentComponent(this);
    }
  }

  /**
   * An inner, not static, class, so its inject methods read the outer providers; presenters
   * outlive one activity instance only as long as the outer component is kept. inject is
   * overloaded by parameter type, and Java picks the overload by the argument's static type. Any
   * abstract inject method added to ActivityComponent needs an override here, or this class will
   * not compile.
   */
  private final class ActivityComponentImpl implements ActivityComponent {
    private final ActivityModule activityModule;

    private ActivityComponentImpl(ActivityModule activityModule) {
      this.activityModule = activityModule;
    }

      /**
       * An empty body, here and in the others like it below, leaves every field of the target as
       * it was, so calling it has no effect.
       */
      @Override
      public void inject(BarcodeActivity barcodeActivity) {}

      @Override
      public void inject(CustomCameraActivity customCameraActivity) {}

      @Override
      public void inject(NewUpdatePasswordActivity changePasswordActivity) {}

      @Override
      public void inject(ChangePhoneNumberActivity changePhoneNumberActivity) {}

      /**
       * The phone-number fragments get nothing, like ChangePhoneNumberActivity above.
       */
      @Override
      public void inject(FragmentConfirmOtp fragmentConfirmOtp) {}

      @Override
      public void inject(FragmentPreviewNumber fragmentPreviewNumber) {}

      @Override
      public void inject(FragmentRequestOtp fragmentRequestOtp) {}

      @Override
      public void inject(FragmentStatusChangeNumber fragmentStatusChangeNumber) {}

      @Override
      public void inject(AddGroupMemberActivity addGroupMemberActivity) {}

      /**
       * ChatActivity and the other chat screens take no presenter from this graph.
       */
      @Override
      public void inject(ChatActivity chatActivity) {}

      @Override
      public void inject(ContactActivity contactActivity) {}

      @Override
      public void inject(EditRoomNameActivity editRoomNameActivity) {}

      @Override
      public void inject(GroupChatCreationActivity groupChatCreationActivity) {}

      @Override
      public void inject(GroupInfoFragment groupInfoFragment) {}

      @Override
      public void inject(RoomInfoActivity roomInfoActivity) {}

      @Override
      public void inject(ChatHistoryFragment chatHistoryFragment) {}

      @Override
      public void inject(CheckConnectionActivity checkConnectionActivity) {}

      /**
       * DashboardActivity gets nothing; only DashboardFragment below receives the DashPresenter.
       */
      @Override
      public void inject(DashboardActivity dashboardActivity) {}

      @Override
      public void inject(DetailActionPlanActivity detailActionPlanActivity) {}

      @Override
      public void inject(ForecastActivity forecastActivity) {}

      @Override
      public void inject(ForgetPasswordActivity forgetPasswordActivity) {}

      @Override
      public void inject(SetPasswordActivity setPasswordActivity) {}

      @Override
      public void inject(ForgetIdOrPasswordActivity forgetPasswordActivity) {}

      @Override
      public void inject(FragmentConfirmCode fragmentConfirmCode) {}

      @Override
      public void inject(FragmentRequestCode fragmentRequestCode) {}

      @Override
      public void inject(FragmentResetPassword fragmentResetPassword) {}

      @Override
      public void inject(FragmentStatusCompleted fragmentStatusCompleted) {}

      /**
       * The old_ui forgot-password screens are all empty, like the new_ui ones above.
       */
      @Override
      public void inject(CreateForgotPasswordFragment createForgotPasswordFragment) {}

      @Override
      public void inject(InputEmailFragment inputEmailFragment) {}

      @Override
      public void inject(InputVerificationFragment inputOtpFragment) {}

      @Override
      public void inject(NewForgotPasswordActivity newForgotPasswordActivity) {}

      @Override
      public void inject(StatusFragment statusFragment) {}

      @Override
      public void inject(GreetingActivity greetingActivity) {}

      @Override
      public void inject(InboxActivity inboxActivity) {}

      /**
       * The manual presenter is the component-wide instance, while trackingPresenterProvider makes
       * a fresh TrackingPresenter. After re-injection through the same component, the activity
       * therefore gets the same KnowledgeManualPresenter but a new tracking presenter.
       */
      @Override
      public void inject(KnowledgeManualActivity knowledgeManualActivity) {
        KnowledgeManualActivity_MembersInjector.injectManualPresenter(knowledgeManualActivity, knowledgeManualPresenterProvider.get());
        KnowledgeManualActivity_MembersInjector.injectTrackingPresenter(knowledgeManualActivity, trackingPresenterProvider.get());
      }

      @Override
      public void inject(KnowledgeVideoActivity knowledgeVideoActivity) {
        // The same split as the manual screen: a shared KnowledgeVideoPresenter and a new
        // TrackingPresenter on each injection.
        KnowledgeVideoActivity_MembersInjector.injectVideoPresenter(knowledgeVideoActivity, knowledgeVideoPresenterProvider.get());
        KnowledgeVideoActivity_MembersInjector.injectTrackingPresenter(knowledgeVideoActivity, trackingPresenterProvider.get());
      }

      @Override
      public void inject(KpMainFragment backupMainKp) {}

      @Override
      public void inject(LandingPageActivity landingPageActivity) {}

      @Override
      public void inject(LoanDetailActivity loanDetailActivity) {}

      @Override
      public void inject(LoanListActivity loanListActivity) {}

      @Override
      public void inject(LoanFarmerActivity loanFarmerActivity) {}

      @Override
      public void inject(LoanSummaryActivity loanSummaryActivity) {}

      @Override
      public void inject(AccountFragment accountFragment) {}

      @Override
      public void inject(DashboardFragment dashboardPage) {
        // Every DashboardFragment injected through one component gets the same DashPresenter; for
        // example, two fragment instances share one presenter object.
        DashboardFragment_MembersInjector.injectMPresenter(dashboardPage, dashPresenterProvider.get());
      }

      @Override
      public void inject(MainActivity2 mainActivity) {
        // MainActivity2 receives the shared MainPresenter, built on first use with the app
        // DataManager.
        MainActivity2_MembersInjector.injectMPresenter(mainActivity, mainPresenterProvider.get());
      }

      @Override
      public void inject(SettingFragment settingsPage) {}

      @Override
      public void inject(MainEventMenuActivity mainEventMenuActivity) {}

      @Override
      public void inject(MainEventMenuActivityNewUI mainEventMenuActivityNewUI) {}

      /**
       * MainEventsActivity and MainEventsActivityNewUI get nothing; MainEventsPresenter reaches
       * only MainEventFragmentTablet.
       */
      @Override
      public void inject(MainEventsActivity mainEventsActivity) {}

      @Override
      public void inject(MainEventsActivityNewUI mainEventsActivityNewUI) {}

      /**
       * The tablet activity gets nothing, unlike MainEventFragmentTablet below.
       */
      @Override
      public void inject(MainEventActivityTablet mainEventActivityTablet) {}

      @Override
      public void inject(MainEventFragmentTablet mainEventFragmentTablet) {
        // Built here directly instead of through trackingPresenterProvider, with the same effect:
        // a new TrackingPresenter on the app DatabaseHelper for each injection.
        MainEventFragmentTablet_MembersInjector.injectTrackingPresenter(mainEventFragmentTablet,
            new TrackingPresenter(applicationComponent.databaseHelper()));
        // The shared MainEventsPresenter, made once per component by its no-argument constructor.
        MainEventFragmentTablet_MembersInjector.injectMainEventsPresenter(mainEventFragmentTablet,
            mainEventsPresenterProvider.get());
        // A new adapter on every injection, so a re-injected fragment gets a fresh adapter while
        // keeping the same presenter.
        MainEventFragmentTablet_MembersInjector.injectMainEventAdapter(mainEventFragmentTablet,
            new MainEventAdapterNewUI());
      }

      @Override
      public void inject(MessageFragment messageFragment) {}

      @Override
      public void inject(MessageDetailActivity messageDetailActivity) {}

      @Override
      public void inject(CreatePasswordFragment createPasswordFragment) {}

      @Override
      public void inject(InputDataFragment inputDataFragment) {}

      @Override
      public void inject(InputOtpFragment inputOtpFragment) {}

      @Override
      public void inject(RegistrationActivity registrationActivity) {}

      @Override
      public void inject(StatusRegistrationFragment statusRegistrationFragment) {}

      @Override
      public void inject(TermsOfUseFragment termsOfUseFragment) {}

      /**
       * NewsActivity and NewsFragment are separate overloads, though both parameters share one
       * name.
       */
      @Override
      public void inject(NewsActivity newsPage) {}

      @Override
      public void inject(NewsFragment newsPage) {}

      @Override
      public void inject(NewsDetailActivity newsDetailActivity) {}

      /**
       * LoginActivity gets nothing, as do the signin screens further down.
       */
      @Override
      public void inject(LoginActivity loginActivity) {}

      @Override
      public void inject(PreferenceLanguageActivity preferenceLanguageActivity) {}

      @Override
      public void inject(PrinterSettingActivity printerSettingActivity) {}

      @Override
      public void inject(SearchEventsActivity searchEventsActivity) {}

      @Override
      public void inject(RegisterActivity registerActivity) {}

      @Override
      public void inject(SignUpConfirm signUpConfirm) {}

      @Override
      public void inject(RestoreDatabaseActivity restoreBackup) {}

      @Override
      public void inject(ReviewEventsActivity reviewEventsActivity) {}

      @Override
      public void inject(AuthDetailActivity selectAuthDetailActivity) {}

      @Override
      public void inject(NewPasswordActivity newPasswordActivity) {}

      @Override
      public void inject(Signin2StepActivity signin2StepActivity) {}

      @Override
      public void inject(SigninActivity signinActivity) {}

      @Override
      public void inject(SplashActivity splashActivity) {}

      /**
       * The sub-event screens take nothing, like the main-event activities above.
       */
      @Override
      public void inject(SubEventsActivity subEventsActivity) {}

      @Override
      public void inject(SubEventsActivityNewUI subEventsActivityNewUI) {}

      @Override
      public void inject(FarmerGardenActivity farmerGardenActivity) {}

      @Override
      public void inject(SyncFailedInfoActivity syncInformationActivity) {}

      /**
       * Neither sync screen receives anything from this graph.
       */
      @Override
      public void inject(SyncActivity syncActivity) {}

      @Override
      public void inject(SyncGlobalActivity syncActivityGlobal) {}

      @Override
      public void inject(TermsActivity termsActivity) {}

      @Override
      public void inject(CustomTicketActivity testActivity) {}

      /**
       * This overload takes ui.training's TrainingActivity, imported above. The backup one below
       * is written with its full name, and the argument's static type picks between them.
       */
      @Override
      public void inject(TrainingActivity trainingActivity) {
        // Gets the component-wide ui.training TrainingPresenter, which was built with the app
        // DataManager.
        com.quatalia.farmxtension.ui.training.TrainingActivity_MembersInjector.injectMPresenter(trainingActivity, trainingPresenterProvider.get());
      }

      @Override
      public void inject(com.quatalia.farmxtension.ui.training_backup.TrainingActivity trainingActivity) {
        // Gets the backup presenter through injectPresenter, a different injector method name from
        // injectMPresenter above; that presenter is built with no constructor arguments.
        com.quatalia.farmxtension.ui.training_backup.TrainingActivity_MembersInjector.injectPresenter(trainingActivity, trainingBackupPresenterProvider.get());
      }

      @Override
      public void inject(UpdatePasswordActivity updatePasswordActivity) {}

      /**
       * The event and farm viewers get nothing.
       */
      @Override
      public void inject(ViewEventActivity viewEventActivity) {}

      @Override
      public void inject(ViewFarmActivity viewFarmActivity) {}

      /**
       * This is the last override. Any inject method added later belongs in this inner class, not
       * the outer one, since only ActivityComponentImpl implements ActivityComponent.
       */
      @Override
      public void inject(WebActivity webActivity) {}
  }
}

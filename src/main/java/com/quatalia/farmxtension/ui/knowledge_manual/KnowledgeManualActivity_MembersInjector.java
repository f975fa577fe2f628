/*
 * Fills the two presenter fields of a KnowledgeManualActivity from two providers. create or the
 * constructor captures the providers. injectMembers then fetches one value from each and writes it
 * through the static inject methods, which callers may also use directly with values they already
 * hold.
 */
package com.quatalia.farmxtension.ui.knowledge_manual;

import com.quatalia.farmxtension.ui.common.TrackingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the two presenter fields on a KnowledgeManualActivity.
 */
public final class KnowledgeManualActivity_MembersInjector implements MembersInjector<KnowledgeManualActivity> {
  private final Provider<KnowledgeManualPresenter> manualPresenterProvider;

  private final Provider<TrackingPresenter> trackingPresenterProvider;

  public KnowledgeManualActivity_MembersInjector(
      Provider<KnowledgeManualPresenter> manualPresenterProvider,
      Provider<TrackingPresenter> trackingPresenterProvider) {
    this.manualPresenterProvider = manualPresenterProvider;
    this.trackingPresenterProvider = trackingPresenterProvider;
  }

  public static MembersInjector<KnowledgeManualActivity> create(
      Provider<KnowledgeManualPresenter> manualPresenterProvider,
      Provider<TrackingPresenter> trackingPresenterProvider) {
    return new KnowledgeManualActivity_MembersInjector(manualPresenterProvider, trackingPresenterProvider);
  }

  @Override
  public void injectMembers(KnowledgeManualActivity instance) {
    // Each call asks each provider anew; whether the same presenter comes back depends on the
    // provider's scope.
    injectManualPresenter(instance, manualPresenterProvider.get());
    injectTrackingPresenter(instance, trackingPresenterProvider.get());
  }

  public static void injectManualPresenter(KnowledgeManualActivity instance,
      KnowledgeManualPresenter manualPresenter) {
    // Plain field write, so the field must be visible from this package.
    instance.manualPresenter = manualPresenter;
  }

  public static void injectTrackingPresenter(KnowledgeManualActivity instance,
      TrackingPresenter trackingPresenter) {
    instance.trackingPresenter = trackingPresenter;
  }
}

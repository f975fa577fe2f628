/*
 * Fills the video and tracking presenter fields of a KnowledgeVideoActivity. The two providers are
 * captured once, and injectMembers takes one value from each per call. The static inject methods
 * do the actual field writes and can be called on their own.
 */
package com.quatalia.farmxtension.ui.knowledge_video;

import com.quatalia.farmxtension.ui.common.TrackingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the two presenter fields on a KnowledgeVideoActivity.
 */
public final class KnowledgeVideoActivity_MembersInjector implements MembersInjector<KnowledgeVideoActivity> {
  private final Provider<KnowledgeVideoPresenter> videoPresenterProvider;

  private final Provider<TrackingPresenter> trackingPresenterProvider;

  public KnowledgeVideoActivity_MembersInjector(
      Provider<KnowledgeVideoPresenter> videoPresenterProvider,
      Provider<TrackingPresenter> trackingPresenterProvider) {
    this.videoPresenterProvider = videoPresenterProvider;
    this.trackingPresenterProvider = trackingPresenterProvider;
  }

  public static MembersInjector<KnowledgeVideoActivity> create(
      Provider<KnowledgeVideoPresenter> videoPresenterProvider,
      Provider<TrackingPresenter> trackingPresenterProvider) {
    return new KnowledgeVideoActivity_MembersInjector(videoPresenterProvider, trackingPresenterProvider);
  }

  @Override
  public void injectMembers(KnowledgeVideoActivity instance) {
    // The video presenter is set before the tracking presenter; each provider is asked on every
    // call.
    injectVideoPresenter(instance, videoPresenterProvider.get());
    injectTrackingPresenter(instance, trackingPresenterProvider.get());
  }

  public static void injectVideoPresenter(KnowledgeVideoActivity instance,
      KnowledgeVideoPresenter videoPresenter) {
    // Direct write into a field the activity must expose to this package.
    instance.videoPresenter = videoPresenter;
  }

  public static void injectTrackingPresenter(KnowledgeVideoActivity instance,
      TrackingPresenter trackingPresenter) {
    instance.trackingPresenter = trackingPresenter;
  }
}

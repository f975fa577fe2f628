/*
 * Fills the three injected fields of a MainEventFragmentTablet from providers handed in at
 * construction. injectMembers asks each provider for a value every time it runs and passes it to
 * the matching static setter, in the order tracking presenter, events presenter, adapter. The
 * static setters can also be called on their own with a value already in hand. The fragment must
 * exist before injection, and its fields are written by direct assignment, so they must be
 * reachable from this package.
 */
package com.quatalia.farmxtension.ui.main_events.tablet;

import com.quatalia.farmxtension.ui.adapter.MainEventAdapterNewUI;
import com.quatalia.farmxtension.ui.common.TrackingPresenter;
import com.quatalia.farmxtension.ui.main_events.MainEventsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the two presenters and the adapter on a MainEventFragmentTablet.
 */
public final class MainEventFragmentTablet_MembersInjector implements MembersInjector<MainEventFragmentTablet> {
  private final Provider<TrackingPresenter> trackingPresenterProvider;

  private final Provider<MainEventsPresenter> mainEventsPresenterProvider;

  private final Provider<MainEventAdapterNewUI> mainEventAdapterProvider;

  /**
   * Only keeps the providers; none is asked for a value here, so objects are obtained only when
   * injectMembers runs.
   */
  public MainEventFragmentTablet_MembersInjector(Provider<TrackingPresenter> trackingPresenterProvider,
      Provider<MainEventsPresenter> mainEventsPresenterProvider,
      Provider<MainEventAdapterNewUI> mainEventAdapterProvider) {
    this.trackingPresenterProvider = trackingPresenterProvider;
    this.mainEventsPresenterProvider = mainEventsPresenterProvider;
    this.mainEventAdapterProvider = mainEventAdapterProvider;
  }

  public static MembersInjector<MainEventFragmentTablet> create(
      Provider<TrackingPresenter> trackingPresenterProvider,
      Provider<MainEventsPresenter> mainEventsPresenterProvider,
      Provider<MainEventAdapterNewUI> mainEventAdapterProvider) {
    return new MainEventFragmentTablet_MembersInjector(trackingPresenterProvider, mainEventsPresenterProvider, mainEventAdapterProvider);
  }

  @Override
  public void injectMembers(MainEventFragmentTablet instance) {
    // get() is called afresh on each injection; whether it returns a new or a shared object is up
    // to the provider, as nothing here caches it.
    injectTrackingPresenter(instance, trackingPresenterProvider.get());
    injectMainEventsPresenter(instance, mainEventsPresenterProvider.get());
    injectMainEventAdapter(instance, mainEventAdapterProvider.get());
  }

  /**
   * A plain field write with no null check, so a null argument leaves the field null.
   */
  public static void injectTrackingPresenter(MainEventFragmentTablet instance,
      TrackingPresenter trackingPresenter) {
    instance.trackingPresenter = trackingPresenter;
  }

  public static void injectMainEventsPresenter(MainEventFragmentTablet instance,
      MainEventsPresenter mainEventsPresenter) {
    instance.mainEventsPresenter = mainEventsPresenter;
  }

  public static void injectMainEventAdapter(MainEventFragmentTablet instance,
      MainEventAdapterNewUI mainEventAdapter) {
    instance.mainEventAdapter = mainEventAdapter;
  }
}

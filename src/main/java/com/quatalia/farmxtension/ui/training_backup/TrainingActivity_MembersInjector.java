/*
 * Puts a TrainingPresenter into a TrainingActivity's presenter field: create wraps the provider,
 * then injectMembers asks it for a presenter and hands that to injectPresenter, which assigns the
 * field.
 */
package com.quatalia.farmxtension.ui.training_backup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrainingActivity_MembersInjector implements MembersInjector<TrainingActivity> {
  private final Provider<TrainingPresenter> presenterProvider;

  public TrainingActivity_MembersInjector(Provider<TrainingPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TrainingActivity> create(
      Provider<TrainingPresenter> presenterProvider) {
    return new TrainingActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TrainingActivity instance) {
    // The provider is asked again on every injection, so whether activities share one presenter
    // depends on that provider.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(TrainingActivity instance, TrainingPresenter presenter) {
    // The field is written directly, so it must stay non-private and visible to this package.
    instance.presenter = presenter;
  }
}

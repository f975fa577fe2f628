/*
 * Puts a TrainingPresenter into a TrainingActivity's presenter field: the constructor or create
 * stores a provider, and each injectMembers call takes one presenter from it and passes it to
 * injectMPresenter, which does the assignment.
 */
package com.quatalia.farmxtension.ui.training;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrainingActivity_MembersInjector implements MembersInjector<TrainingActivity> {
  private final Provider<TrainingPresenter> mPresenterProvider;

  public TrainingActivity_MembersInjector(Provider<TrainingPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<TrainingActivity> create(
      Provider<TrainingPresenter> mPresenterProvider) {
    return new TrainingActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(TrainingActivity instance) {
    // Each injection makes a new get call, so whether presenters are shared depends on the
    // provider.
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static void injectMPresenter(TrainingActivity instance, TrainingPresenter mPresenter) {
    instance.presenter = mPresenter;
  }
}

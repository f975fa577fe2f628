/*
 * Fills MainActivity2's presenter field from a provider captured at construction; injectMembers
 * asks the provider once per call.
 */
package com.quatalia.farmxtension.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the presenter field on a MainActivity2.
 */
public final class MainActivity2_MembersInjector implements MembersInjector<MainActivity2> {
  private final Provider<MainPresenter> mPresenterProvider;

  public MainActivity2_MembersInjector(Provider<MainPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<MainActivity2> create(Provider<MainPresenter> mPresenterProvider) {
    return new MainActivity2_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(MainActivity2 instance) {
    // The activity calls inject before attachView, so the field is set before any use.
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Also usable alone when a presenter is already at hand.
   */
  public static void injectMPresenter(MainActivity2 instance, MainPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}

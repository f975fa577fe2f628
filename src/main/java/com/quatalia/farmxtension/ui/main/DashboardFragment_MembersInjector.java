/*
 * Supplies DashboardFragment with its presenter: injectMembers asks the provider for a
 * DashPresenter on each call and writes it into the fragment's presenter field.
 */
package com.quatalia.farmxtension.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DashboardFragment_MembersInjector implements MembersInjector<DashboardFragment> {
  private final Provider<DashPresenter> mPresenterProvider;

  public DashboardFragment_MembersInjector(Provider<DashPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<DashboardFragment> create(
      Provider<DashPresenter> mPresenterProvider) {
    return new DashboardFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(DashboardFragment instance) {
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Static, so the assignment can be done without an injector instance; it sets the field directly
   * with no null check.
   */
  public static void injectMPresenter(DashboardFragment instance, DashPresenter mPresenter) {
    instance.presenter = mPresenter;
  }
}

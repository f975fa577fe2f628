package com.quatalia.farmxtension.ui.main;

import com.quatalia.farmxtension.injection.ConfigPersistent;
import com.quatalia.farmxtension.ui.base.BasePresenter;

import javax.inject.Inject;

/**
 * Presenter of the dashboard. The fragment loads its content itself; the presenter only holds the
 * attached view.
 */
@ConfigPersistent
public class DashPresenter extends BasePresenter<DashMvpView> {

    @Inject
    public DashPresenter() {
    }
}

package com.quatalia.farmxtension.ui.main_events;

import com.quatalia.farmxtension.injection.ConfigPersistent;
import com.quatalia.farmxtension.ui.base.BasePresenter;

import javax.inject.Inject;

/**
 * Presenter of a program's event list. It only holds the attached view: the list panes of this
 * source drop ask it for nothing yet.
 */
@ConfigPersistent
public class MainEventsPresenter extends BasePresenter<MainEventsMvpView> {

    @Inject
    public MainEventsPresenter() {
    }
}

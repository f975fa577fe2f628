package com.quatalia.farmxtension.ui.training_backup;

import com.quatalia.farmxtension.ui.base.BasePresenter;

import javax.inject.Inject;

/**
 * Presenter of the older training screens. It only holds the view: the activity and its fragments
 * do their own database and work-manager calls.
 */
public class TrainingPresenter extends BasePresenter<TrainingMvpView> {

    @Inject
    public TrainingPresenter() {
    }
}

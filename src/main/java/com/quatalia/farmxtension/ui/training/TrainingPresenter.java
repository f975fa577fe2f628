package com.quatalia.farmxtension.ui.training;

import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.injection.ConfigPersistent;
import com.quatalia.farmxtension.ui.base.BasePresenter;
import com.quatalia.farmxtension.ui.base.MvpView;

import javax.inject.Inject;

/**
 * Presenter of the training screens.
 */
@ConfigPersistent
public class TrainingPresenter extends BasePresenter<MvpView> {

    private final DataManager mDataManager;

    @Inject
    public TrainingPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }
}

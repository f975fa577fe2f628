package com.quatalia.farmxtension.ui.training;

import com.quatalia.farmxtension.ui.base.BaseActivity;

import javax.inject.Inject;

/**
 * The training screens' host.
 */
public class TrainingActivity extends BaseActivity {

    @Inject
    TrainingPresenter presenter;
}

/*
 * View contract through which a presenter reports a loaded list of News items or a failure
 * message.
 */
package com.quatalia.farmxtension.ui.training_backup;

import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.ui.base.MvpView;

import java.util.List;

public interface TrainingMvpView extends MvpView {

    void showRequestSuccess(List<News> newsList);

    void showRequestFailed(String message);
}

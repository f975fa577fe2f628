package com.quatalia.farmxtension.ui.knowledge_manual;

import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.ui.base.MvpView;

import java.util.List;

/**
 * The manuals list screen as KnowledgeManualPresenter drives it.
 */
public interface KnowledgeManualMvpView extends MvpView {

    void showRequestEmpty();

    void showRequestFailed(String msg);

    void showRequestSuccess(List<News> news);
}

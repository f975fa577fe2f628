/*
 * Three outcomes reach this view: a failure message, a list of videos, or a list of news; unlike
 * the manuals view there is no separate empty callback.
 */
package com.quatalia.farmxtension.ui.knowledge_video;

import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.data.model.Video;
import com.quatalia.farmxtension.ui.base.MvpView;

import java.util.List;

/**
 * The videos list screen as KnowledgeVideoPresenter drives it.
 */
public interface KnowledgeVideoMvpView extends MvpView {

    void showRequestFailed(String msg);

    void showRequestSuccess(List<Video> videos);

    void showRequestSuccessNews(List<News> news);
}

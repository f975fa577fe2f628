/*
 * Loads the list of manuals from the CMS endpoint, keeps them in the DataManager cache and tells
 * the view what to show. attachView starts the fetch straight away. getManual cancels any earlier
 * request before subscribing, and detachView cancels the pending one. From the response, only
 * items of type "manual" are parsed into News, and the view then gets either the cached list or
 * the empty state.
 */
package com.quatalia.farmxtension.ui.knowledge_manual;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.injection.ConfigPersistent;
import com.quatalia.farmxtension.ui.base.BasePresenter;
import com.quatalia.farmxtension.util.RxUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

@ConfigPersistent
public class KnowledgeManualPresenter extends BasePresenter<KnowledgeManualMvpView> {

    private final DataManager mDataManager;
    /**
     * Holds the current subscription so that a new getManual call or detachView can cancel it.
     */
    private Disposable mDisposable;

    @Inject
    public KnowledgeManualPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }

    @Override
    public void attachView(KnowledgeManualMvpView mvpView) {
        // super.attachView must run first, since getManual delivers its results through
        // getMvpView().
        super.attachView(mvpView);
        getManual();
    }

    @Override
    public void detachView() {
        super.detachView();

        if(mDisposable != null)
            mDisposable.dispose();
    }

    ///
    /// Manuals
    ///

    public void getManual() {
        checkViewAttached();
        // Cancels the earlier request so that two responses cannot both clear and refill the
        // shared cache.
        RxUtil.dispose(mDisposable);

        // The request is subscribed on the io scheduler and observed on the Android main thread,
        // so the view methods run on the UI thread.
        mDataManager.requestContentCMS("api/farmer-apps/manual")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull JsonObject response) {
                        try {
                            // A missing "data" array leaves both the cached manuals and the view
                            // unchanged.
                            if(response.getAsJsonArray("data") != null) {
                                JsonArray jsonArray = response.getAsJsonArray("data");
                                // The cache is cleared only when a data array arrived, then
                                // refilled from it. For example, items typed manual, video and
                                // manual add two News entries, and showRequestSuccess receives
                                // both.
                                mDataManager.clearManuals();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // Every item needs a string "type". If one is missing, an
                                    // exception jumps to the catch below, which reports the
                                    // failure to the view.
                                    String type = jsonArray.get(i).getAsJsonObject().get("type").getAsString();
                                    if ("manual".equals(type)) {
                                        JsonObject jsonObj = jsonArray.get(i).getAsJsonObject().getAsJsonObject("attributes");
                                        News manual = News.Builder.fromJson(jsonObj);
                                        mDataManager.addManual(manual);
                                    }
                                }
                                // Zero matching items, including an empty data array, lead to
                                // showRequestEmpty rather than an empty list.
                                if (mDataManager.getManuals().size() > 0)
                                    getMvpView().showRequestSuccess(mDataManager.getManuals());
                                else
                                    getMvpView().showRequestEmpty();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            getMvpView().showRequestFailed(ex.toString());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Transport or server errors go to the view; the cached manuals stay as
                        // they were.
                        getMvpView().showRequestFailed(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}

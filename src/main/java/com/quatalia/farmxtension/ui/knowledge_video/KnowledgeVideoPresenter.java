/*
 * Fetches the video list from the CMS endpoint, turns each data item into a Video and stores it in
 * the DataManager cache before sending the whole cache to the view. Unlike attaching, getVideo has
 * to be called explicitly. Each call cancels the previous subscription, and detachView cancels the
 * pending one. Parse errors and request errors both reach the view through showRequestFailed.
 */
package com.quatalia.farmxtension.ui.knowledge_video;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.model.Video;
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
public class KnowledgeVideoPresenter extends BasePresenter<KnowledgeVideoMvpView> {

    private final DataManager mDataManager;
    /**
     * Holds the current subscription so that a new getVideo call or detachView can cancel it.
     */
    private Disposable mDisposable;

    @Inject
    public KnowledgeVideoPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }

    @Override
    public void attachView(KnowledgeVideoMvpView mvpView) {
        // Attaching starts no request; the activity calls getVideo once a user is present.
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();

        if(mDisposable != null)
            mDisposable.dispose();
    }

    ///
    /// Videos
    ///

    public void getVideo() {
        checkViewAttached();
        // Cancels the previous request so that two responses cannot interleave their writes to the
        // video cache.
        RxUtil.dispose(mDisposable);

        mDataManager.requestContentCMS("api/farmer-apps/video")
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
                            // The cache is cleared before "data" is checked. A response without
                            // "data" therefore empties the cache but never calls the view.
                            mDataManager.clearVideos();
                            if(response.has("data")) {
                                JsonArray arrData = response.getAsJsonArray("data");

                                for(int i = 0; i < arrData.size(); i++){
                                    // Every item needs attributes.title.value and
                                    // attributes.content.value as strings. If one is missing, the
                                    // loop stops in the catch below, which reports the failure to
                                    // the view; showRequestSuccess is not called.
                                    JsonObject objFile = arrData.get(i).getAsJsonObject();
                                    JsonObject objContent = objFile.getAsJsonObject("attributes");

                                    Video.Builder video = Video.builder();
                                    video.title(objContent.getAsJsonObject("title").get("value").getAsString());

                                    // Unlike the activity, no query parameters are cut off here:
                                    // "…watch?v=abc&t=5" stores the id "abc&t=5" and "a/b/xyz"
                                    // stores "xyz".
                                    String videoId = "";
                                    String url = objContent.getAsJsonObject("content").get("value").getAsString();
                                    if(url != null) {
                                        if (url.contains("watch?v=")) {
                                            videoId = url.substring(url.indexOf("watch?v=") + 8);
                                        } else{
                                            videoId = url.substring(url.lastIndexOf('/') + 1);
                                        }
                                    }

                                    // The raw URL is kept as well, and the activity derives its
                                    // player id from it again.
                                    video.video_url(url);
                                    video.video_id(videoId);
                                    // date_created is optional; without it the activity shows an
                                    // empty date.
                                    if (objContent.has("date_created"))
                                        video.date_created(objContent.getAsJsonObject("date_created").get("value").getAsString());

                                    mDataManager.addVideo(video.build());
                                }

                                // This runs even for an empty data array, in which case the view
                                // gets an empty list and clears its rows.
                                getMvpView().showRequestSuccess(mDataManager.getVideos());
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            getMvpView().showRequestFailed(ex.toString());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The view shows the error; any list already shown stays as it was.
                        e.printStackTrace();
                        getMvpView().showRequestFailed(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}

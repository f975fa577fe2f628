/*
 * Lists training videos. Each row has a title, a date, an embedded YouTube player cued to the
 * video, and a title area that opens a fullscreen player. The fetch runs only when DataManager has
 * a user, and results arrive through showRequestSuccess for Video items or showRequestSuccessNews
 * for News items. Both builders use the same row layout and the same video-id extraction from a
 * URL. Rows built from Video items also open their URL in an external app through onClick.
 */
package com.quatalia.farmxtension.ui.knowledge_video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.data.model.Video;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.common.TrackingPresenter;
import com.quatalia.farmxtension.ui.player.YuuPlayerFullscreen;
import com.quatalia.farmxtension.util.DateUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import io.reactivex.annotations.NonNull;

import java.util.List;

import javax.inject.Inject;

public class KnowledgeVideoActivity extends BaseActivity implements KnowledgeVideoMvpView, View.OnClickListener {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, KnowledgeVideoActivity.class);
    }

    @BindView(R.id.list_video)
    LinearLayout mListVideo;

    @Inject
    KnowledgeVideoPresenter videoPresenter;

    @Inject
    TrackingPresenter trackingPresenter;

    public void getVideos(){
        // DataManager is read from the application component, not injected. Without a user the
        // request is never made, and the list stays empty with no message.
        DataManager dataManager = BoilerplateApplication.get(BoilerplateApplication.mContext).getComponent().dataManager();
        if (dataManager.getUser() != null) {
            videoPresenter.getVideo();
        }
    }

    @Override
    public void onClick(View v) {
        // Rows of showRequestSuccess carry a Video, rows of showRequestSuccessNews a News.
        Object tag = v.getTag();
        String strUrl  = tag instanceof Video ? ((Video) tag).video_url() : ((News) tag).content();

        int maxChar = 11;
        String strUrlTemp = strUrl;

        Intent intent = null;
        String baseYoutubeUrl = "vnd.youtube://";

        // an 11-character content is treated as a bare YouTube video id
        if(strUrlTemp.length() == maxChar){
            strUrl = baseYoutubeUrl + strUrlTemp;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        }else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        }

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_knowledge_video);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.video));

        // The video presenter's attachView does not fetch anything, so getVideos is called
        // explicitly below. It must run after attaching, because getVideo reports to the attached
        // view.
        videoPresenter.attachView(this);
        trackingPresenter.attachView(this);

        trackingPresenter.sendTracking("Video List", null);
        getVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trackingPresenter.detachView();
        videoPresenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void showRequestFailed(String msg) {
        // A failure only shows a toast; any rows already on screen stay.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRequestSuccess(List<Video> videos) {
        // Clears existing rows so that repeated results replace the list instead of appending to
        // it.
        if(mListVideo != null)
            mListVideo.removeAllViews();

        for (int i = 0; i < videos.size(); i++) {
            Video data = videos.get(i);

            RelativeLayout lay = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.row_video, null);

            // The date part is the text before the first "T" in date_created. If date_created is
            // empty, arrData stays empty and the subtitle is blank.
            String[] arrData = new String[0];
            if(!TextUtils.isEmpty(data.date_created())) {
                String d = data.date_created();
                arrData = d.split("T");

            }

            String date = "";
            try
            {
                if(arrData.length > 0) {
                    date = DateUtils.convertDateFormat(arrData[0], 2, 3);
                }
            }
            catch (Exception ex)
            {
                // When DateUtils cannot convert the date, the raw date part is shown instead.
                date = arrData[0];
            }

            TextView txtSubtitle = lay.findViewById(R.id.txt_video_subtitle);

            txtSubtitle.setText(date);

            TextView txtTitle = lay.findViewById(R.id.txt_video_title);
            txtTitle.setText(data.title());
            lay.setTag(data);
            lay.setOnClickListener(this);

            // The id is the text after "watch?v=", which is 8 characters long, or otherwise the
            // last path segment. For example, "...watch?v=XYZ" gives "XYZ" and "a/b/XYZ" gives
            // "XYZ". Further query parameters, such as "&t=10s" or "?t=10s", are cut off.
            String videoId = "";
            String url = data.video_url();
            if(url != null) {
                if (url.contains("watch?v=")) {
                    videoId = url.substring(url.indexOf("watch?v=") + 8);
                } else{
                    videoId = url.substring(url.lastIndexOf('/') + 1);
                }
                videoId = videoId.split("[&?]")[0];
            }

            if(videoId.contains(" ")) {
                try {
                    // Cuts the id at the first space, so "abc def" becomes "abc".
                    videoId = videoId.substring(0, videoId.indexOf(" "));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // Copied into a final local so the click lambda and player listener below can capture
            // it.
            final String rowVideoId = videoId;

            RelativeLayout playback = lay.findViewById(R.id.lay_title);
            // Tapping the title area opens the fullscreen player with this row's id, separately
            // from the row click that opens the URL externally.
            playback.setOnClickListener(v -> {
                Intent intent = new Intent(KnowledgeVideoActivity.this, YuuPlayerFullscreen.class);
                intent.putExtra(YuuPlayerFullscreen.PARAM_VIDEO_ID, rowVideoId);
                startActivity(intent);
            });

            YouTubePlayerView youTubePlayerView = lay.findViewById(R.id.youtube_player_view);
            // The player is registered as a lifecycle observer so it receives this activity's
            // lifecycle events.
            getLifecycle().addObserver(youTubePlayerView);

            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    // cueVideo loads the video at position 0 without starting playback.
                    youTubePlayer.cueVideo(rowVideoId,0);
                }
            });

            mListVideo.addView(lay);

            // Spacer view of at most 15 pixels placed after each row.
            TextView txtSpacer = new TextView(this);
            txtSpacer.setMaxHeight(15);
            mListVideo.addView(txtSpacer);
        }
    }

    @Override
    public void showRequestSuccessNews(List<News> news) {
        // Builds the same rows from News items, showing date() as given and taking the URL from
        // content(). These rows get no row click listener, so only the title area responds to
        // taps.
        if(mListVideo != null)
            mListVideo.removeAllViews();

        for (int i = 0; i < news.size(); i++) {
            News data = news.get(i);

            RelativeLayout lay = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.row_video, null);

            TextView txtSubtitle = lay.findViewById(R.id.txt_video_subtitle);
            txtSubtitle.setText(data.date());

            TextView txtTitle = lay.findViewById(R.id.txt_video_title);
            txtTitle.setText(data.title());
            lay.setTag(data);

            String videoId = "";
            String url = data.content();
            if(url != null) {
                if (url.contains("watch?v=")) {
                    videoId = url.substring(url.indexOf("watch?v=") + 8);
                } else{
                    videoId = url.substring(url.lastIndexOf('/') + 1);
                }
                videoId = videoId.split("[&?]")[0];
            }

            if(videoId.contains(" ")) {
                try {
                    videoId = videoId.substring(0, videoId.indexOf(" "));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            final String rowVideoId = videoId;

            RelativeLayout playback = lay.findViewById(R.id.lay_title);
            playback.setOnClickListener(v -> {
                Intent intent = new Intent(KnowledgeVideoActivity.this, YuuPlayerFullscreen.class);
                intent.putExtra(YuuPlayerFullscreen.PARAM_VIDEO_ID, rowVideoId);
                startActivity(intent);
            });

            YouTubePlayerView youTubePlayerView = lay.findViewById(R.id.youtube_player_view);
            getLifecycle().addObserver(youTubePlayerView);

            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    youTubePlayer.cueVideo(rowVideoId,0);
                }
            });

            mListVideo.addView(lay);

            TextView txtSpacer = new TextView(this);
            txtSpacer.setMaxHeight(15);
            mListVideo.addView(txtSpacer);
        }
    }
}

package com.quatalia.farmxtension.ui.player;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.quatalia.farmxtension.R;

/**
 * Plays one YouTube video over the whole screen. The caller puts the video id in the extra
 * {@link #PARAM_VIDEO_ID}.
 */
public class YuuPlayerFullscreen extends AppCompatActivity {

    public static String PARAM_VIDEO_ID = "video_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuu_player_fullscreen);

        String videoId = getIntent().getStringExtra(PARAM_VIDEO_ID);

        YouTubePlayerView playerView = findViewById(R.id.youtube_player_fullscreen);
        // The player is paused and released with the activity.
        getLifecycle().addObserver(playerView);
        playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                if (videoId != null && !videoId.isEmpty()) {
                    youTubePlayer.loadVideo(videoId, 0);
                }
            }
        });
    }
}

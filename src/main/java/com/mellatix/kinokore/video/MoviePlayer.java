package com.mellatix.kinokore.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays the movie at the PATH extra full screen, silent when MUTE, and finishes at its end, or on a
 * touch when CANSKIP or FINISHTOUCH; the starter then gets its request code back.
 */
public class MoviePlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final boolean isMute = intent.getBooleanExtra("MUTE", false);
        // Either extra lets a touch end the movie; with neither, touches are still swallowed.
        final boolean isFinishWithTouch = intent.getBooleanExtra("CANSKIP", false)
                || intent.getBooleanExtra("FINISHTOUCH", false);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        // VideoView hands out its MediaPlayer only through this callback, so muting has to be
        // applied here on each prepare.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isMute) {
                    mp.setVolume(0, 0);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFinishWithTouch) {
                    finish();
                }
                // Returning true consumes every touch, including when skipping is not allowed, so
                // a touch never reaches anything else.
                return true;
            }
        });
        videoView.setVideoPath(intent.getStringExtra("PATH"));
        videoView.start();
    }
}

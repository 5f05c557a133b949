/*
 * Drives a MediaPlayer owned by the caller from a two-button bar. setMediaPlayer must come before
 * play or a tap on close, since both use the player directly. play resets the player and starts
 * asynchronous preparation, and onPrepared marks it ready and starts playback. The toggle pauses
 * or resumes only once the player is prepared, and completion puts its label back to play. Close
 * clears the flag, resets the player and hides the bar.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Player bar for a call recording: pause/play and close. play(url) loads the URL into the
 * MediaPlayer given by setMediaPlayer and starts it once prepared; close stops it and hides the bar.
 */
public class AudioController extends LinearLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next play or close. It keeps toggle taps away from a
     * player that has no prepared source.
     */
    private boolean prepared;
    private TextView toggleView;

    public AudioController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels, e.g. 20 px on a density-2 screen.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);

        toggleView = new TextView(context);
        toggleView.setPadding(padding, padding, padding, padding);
        toggleView.setText("播放");
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    toggleView.setText("播放");
                } else {
                    start();
                }
            }
        });
        addView(toggleView);

        TextView closeView = new TextView(context);
        closeView.setPadding(padding, padding, padding, padding);
        closeView.setText("关闭");
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prepared = false;
                mediaPlayer.reset();
                setVisibility(GONE);
            }
        });
        addView(closeView);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void play(String url) {
        // Cleared before the reset, so a tap while loading is ignored until the new source is
        // ready.
        prepared = false;
        mediaPlayer.reset();
        toggleView.setText("加载中");
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            toggleView.setText("播放");
            Toast.makeText(getContext(), "录音无法播放", Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns at once; playback begins in onPrepared.
        mediaPlayer.prepareAsync();
    }

    private void start() {
        mediaPlayer.start();
        toggleView.setText("暂停");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so the next toggle tap calls start, which plays the recording again
        // from the beginning.
        toggleView.setText("播放");
    }
}

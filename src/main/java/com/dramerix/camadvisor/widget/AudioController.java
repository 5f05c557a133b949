package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Player bar for a call recording: pause/play, a seek bar, elapsed/total time and close. play(url)
 * loads the URL into the MediaPlayer given by setMediaPlayer and starts it once prepared; close
 * stops it and hides the bar.
 */
public class AudioController extends LinearLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private TextView toggleView;
    private SeekBar seekBar;
    private TextView timeView;

    // Moves the seek bar and the time while playing, twice a second.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showPosition(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                postDelayed(this, 500);
            }
        }
    };

    public AudioController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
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

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(progress);
                    showPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        timeView = new TextView(context);
        timeView.setText("00:00/00:00");
        addView(timeView);

        TextView closeView = new TextView(context);
        closeView.setPadding(padding, padding, padding, padding);
        closeView.setText("关闭");
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallbacks(progressUpdater);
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
        removeCallbacks(progressUpdater);
        prepared = false;
        mediaPlayer.reset();
        seekBar.setProgress(0);
        timeView.setText("00:00/00:00");
        toggleView.setText("加载中");
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            toggleView.setText("播放");
            Toast.makeText(getContext(), "录音无法播放", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.prepareAsync();
    }

    private void start() {
        mediaPlayer.start();
        toggleView.setText("暂停");
        post(progressUpdater);
    }

    private void showPosition(int position) {
        seekBar.setProgress(position);
        timeView.setText(formatTime(position) + "/" + formatTime(mediaPlayer.getDuration()));
    }

    // 75000 ms -> "01:15"
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(mp.getDuration());
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(progressUpdater);
        toggleView.setText("播放");
        showPosition(mp.getDuration());
    }
}

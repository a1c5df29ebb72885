/*
 * Plays a video URL, with optional HTTP headers, full-screen in landscape using its own
 * play/pause, mute, seek and exit controls, and reports the end position and playing state through
 * BridgeModule when it leaves. onCreate reads the intent extras, then initViews stores the URL and
 * headers and finds the views, setupListeners wires the controls, and setupVideo hands the URI to
 * the VideoView; that order matters because later steps read what earlier ones assign. mediaPlayer
 * stays null until the first onPrepared, and that null test marks readiness across several
 * methods. progressTimer is built in onPrepared, started by play and cancelled by pause,
 * completion and exit; its ticks push the position into the seek bar, whose listener refreshes the
 * time label.
 */
package com.nordebex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbetia.mobile.vf.R;

import java.util.Map;

public class VideoActivity extends AppCompatActivity {
    /**
     * Shown on entry and dismissed on preparation, on a setup failure, or on exit.
     */
    private ProgressDialog bufferDialog;
    private VideoView videoView;
    private SeekBar progressBar;
    /**
     * Null until the first onPrepared; a non-null value tells the volume button and
     * getPlaybackPosition that the player is ready, and tells onPrepared that a preparation is a
     * repeat.
     */
    private MediaPlayer mediaPlayer;
    private ImageButton playPauseButton;
    private ImageButton volumeToggleButton;
    private ImageButton exitFullScreenButton;
    private TextView currentTimeView;
    /**
     * Replaced on each preparation; play starts it, while pause, completion and exit cancel it.
     */
    private CountDownTimer progressTimer;
    private String videoUrl;
    private Map<String, String> headers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to landscape and lets the sensor pick either landscape side.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.player_fullscreen);

        Intent intent = getIntent();

        if (intent != null) {
            String videoUrl = intent.getStringExtra("VIDEO_URL");
            // The headers arrive as a Serializable extra; if it is absent they are null and are
            // passed through as is to setVideoURI.
            Map<String, String> headers = (Map<String, String>) intent.getSerializableExtra("VIDEO_HEADERS");
            Integer startPosition = 1000 * intent.getIntExtra("START_POSITION", 1); // start position in milliseconds (extra is given in seconds)

            // setupListeners and setupVideo use the views and fields that initViews assigns, so
            // this call must come first.
            initViews(videoUrl, headers);
            setupListeners();
            setupVideo(startPosition);
        } else {
            Toast.makeText(this, "Media URL not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling, so pressing back also sends the exit event.
        exitFullScreen();
    }

    private void initViews(String videoUrl, Map<String, String> headers) {
        this.videoUrl = videoUrl;
        this.headers = headers;
        // Indeterminate; being cancelable lets the user close it while buffering without leaving
        // the player.
        bufferDialog = ProgressDialog.show(VideoActivity.this, "", "Buffering video...", true);
        bufferDialog.setCancelable(true);

        videoView = (VideoView) findViewById(R.id.videoView);
        playPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
        volumeToggleButton = (ImageButton) findViewById(R.id.volumeToggleButton);
        exitFullScreenButton = (ImageButton) findViewById(R.id.exitFullScreenButton);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        currentTimeView = (TextView) findViewById(R.id.currentTime);
    }

    private void exitFullScreen() {
        // Any throwable is swallowed, so the exit path never throws to its caller.
        try {
            // Sent first, while the media player can still report its position.
            sendExitEvent();

            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            // A dialog still buffering would outlive the activity.
            bufferDialog.dismiss();

            finish();
        } catch (Throwable ignore) {
        }
    }

    private void sendExitEvent() {
        Bundle bundle = new Bundle();
        // Sent in whole seconds, truncated, to match the seconds given in START_POSITION. This is
        // 0 unless the player is prepared at exit.
        bundle.putInt("END_POSITION", getPlaybackPosition() / 1000);
        // True only if the video was actually running when the user left.
        bundle.putBoolean("PLAYBACK_STATE", videoView.isPlaying());

        // send it back to RN
        BridgeModule.sendEvent(getApplicationContext(), "onExitFullScreen", bundle);
    }

    private void setupVideo(final Integer startPosition) {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            Uri video = Uri.parse(videoUrl);

            MediaController mediaController = new MediaController(this);
            // A controller is attached but hidden; playback is driven by this activity's own
            // buttons.
            mediaController.setVisibility(View.GONE);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video, headers);
            videoView.requestFocus();

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false marks the error as unhandled, which leaves VideoView's
                    // default error handling in place.
                    return false;
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Prepared again (the surface comes back after the app was in the background),
                    // playback goes on where the progress bar stands.
                    int position = mediaPlayer == null ? startPosition : progressBar.getProgress();
                    // Assigned only after the position is chosen, because the null test above is
                    // what separates the first preparation from later ones.
                    mediaPlayer = mp;
                    bufferDialog.dismiss();
                    // Example: on the first preparation with START_POSITION 30 this seeks to 30000
                    // ms; on later ones it seeks to the seek bar's last progress value.
                    videoView.seekTo(position);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            onPlaybackComplete();
                        }
                    });

                    // Set duration for SeekBar
                    progressBar.setMax(videoView.getDuration());
                    // Ticks every second for the clip's duration. Each start() restarts the
                    // countdown from the full duration. An earlier preparation's timer is stopped.
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    // For a 90000 ms clip each tick copies the player's current millisecond
                    // position into the seek bar.
                    progressTimer = new CountDownTimer(videoView.getDuration(), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            progressBar.setProgress(getPlaybackPosition());
                        }

                        @Override
                        public void onFinish() {
                            // DO NOTHING
                        }
                    };

                    // Starts both the new timer and the video.
                    play();
                }
            });

        } catch (Exception e) {
            // If parsing or setup throws, the dialog is closed and the activity finishes without
            // sending the exit event.
            bufferDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            finish();
        }
    }

    private void setupListeners() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides from the view's real playing state, not from the button's icon.
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    play();
                }
            }
        });

        volumeToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer == null) // avoid early click on the button
                    return;

                ImageButton controls = ((ImageButton) view);

                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // The button's tag is the only record of mute state and flips between "volumeOn"
                // and "volumeOff"; play reads the same tag to pick the icon.
                if (controls.getTag().toString().equals("volumeOn")) {
                    controls.setTag("volumeOff");
                    controls.setImageResource(R.drawable.volume_off_icon);

                    // Muting and unmuting go through the system AudioManager, not through the
                    // MediaPlayer.
                    mAudioManager.adjustVolume(AudioManager.ADJUST_MUTE, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    controls.setTag("volumeOn");
                    controls.setImageResource(R.drawable.volume_on_icon);

                    mAudioManager.adjustVolume(AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });

        exitFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitFullScreen();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean isTriggeredByUser) {
                if (seekBar.getId() == R.id.progressBar) { // seekBar which listen change in progressBar position, set progress when user manually change position from seekbar
                    // Only user drags seek; timer-driven setProgress calls arrive with this flag
                    // set to false and must not seek back to a position that is already stale.
                    if (isTriggeredByUser) {
                        videoView.seekTo(i);
                    }
                }

                // Runs for both user and timer changes, so the label refreshes on every tick; the
                // current position comes from the player and the total from the view.
                currentTimeView.setText(formatTimeLabel(getPlaybackPosition(), videoView.getDuration()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // DO NOTHING
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // DO NOTHING
            }
        });
    }

    private void pausePlayback() {
        if (progressTimer != null) {
            // Stops the seek bar updates while paused; the next play restarts the countdown.
            progressTimer.cancel();
        }

        playPauseButton.setImageResource(R.drawable.play_button_icon);
        videoView.pause();
    }

    private void play() {
        if (progressTimer != null) {
            // The timer is null before the first preparation, so a tap before then only starts the
            // view.
            progressTimer.start();
        }

        playPauseButton.setImageResource(R.drawable.pause_button_icon);
        // The volume icon follows the button's tag, which keeps the mute state.
        volumeToggleButton.setImageResource("volumeOff".equals(volumeToggleButton.getTag()) ? R.drawable.volume_off_icon : R.drawable.volume_on_icon);
        videoView.start();
    }

    private void onPlaybackComplete() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        playPauseButton.setImageResource(R.drawable.play_button_icon);
        // Setting progress to 0 fires onProgressChanged with a non-user flag, which refreshes the
        // label without seeking.
        progressBar.setProgress(0);
    }

    /**
     * Turns milliseconds into mm:ss, or into hh:mm:ss when the hour part is nonzero; 125000 gives
     * "02:05" and 3725000 gives "01:02:05".
     */
    private String formatTime(int duration) {
        int sec = (duration / 1000) % 60;
        int min = (duration / (1000 * 60)) % 60;
        int hour = (duration / (1000 * 60 * 60)) % 24;

        String hourStr = "";
        if (hour != 0) {
            hourStr = String.format("%02d", hour) + ":";
        }

        return hourStr + String.format("%02d", min) + ":" + String.format("%02d", sec);
    }

    private int getPlaybackPosition() {
        // Stays 0 before preparation, or if the player throws.
        int currentPosition = 0;

        try {
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
            }

            return currentPosition;
        } catch (Throwable ignore) {
            return currentPosition;
        }
    }

    /**
     * 30000 and 90000 produce "00:30 / 01:30".
     */
    private String formatTimeLabel(Integer current, Integer total) {
        return String.format("%s / %s", formatTime(current), formatTime(total));
    }
}

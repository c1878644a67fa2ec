/*
 * Plays the clean sound on the loudspeaker while a CleanSpeaker countdown runs, starting it on
 * every onStart and on try again, and ending it on onStop and on each exit button. startCleaning
 * always calls stopCleaning first, so a restart cancels the earlier timer and sound before new
 * ones begin. The views and the timer sit in static fields, so code outside the activity, such as
 * the tests, reads them; each onCreate points them at the newest screen.
 */
package com.valdazo.hearingcontrol.d.Clean;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdazo.hearingcontrol.d.R;

/**
 * Launcher screen. It plays the clean sound while a CleanSpeaker timer fills the ring and the two
 * labels; when the timer finishes the user tries again or leaves.
 */
public class CleanSpeakerActivity extends AppCompatActivity {

    /**
     * Static and replaced on each onCreate, so it refers to the most recently created screen.
     */
    public static ProgressBar circularStatusView;
    public static TextView ringPercentText;
    public static TextView percentText;
    /**
     * Null after stopCleaning; startCleaning puts a new countdown here.
     */
    public static CleanSpeaker autotestCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_speaker);

        circularStatusView = findViewById(R.id.circularStatusView);
        ringPercentText = findViewById(R.id.textView);
        percentText = findViewById(R.id.textView2);

        // Back, stop and yes share this listener, so each exit stops sound and countdown before
        // finishing.
        View.OnClickListener leave = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopCleaning();
                finish();
            }
        };
        findViewById(R.id.img_back).setOnClickListener(leave);
        findViewById(R.id.btn_clean_stop).setOnClickListener(leave);
        findViewById(R.id.btn_yes).setOnClickListener(leave);
        // Try again starts over from 0 rather than resuming, because startCleaning resets the ring
        // and labels.
        findViewById(R.id.btn_no_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCleaning();
            }
        });
    }

    /**
     * Cleaning runs whenever the screen is shown, and stops when it is left.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startCleaning();
    }

    /**
     * 100 refresh intervals of 300 ms, so the ring and labels go from 0% to 100%.
     */
    private void startCleaning() {
        // Cancels any running countdown and sound first; without it a retry or repeated onStart
        // would leave two timers driving the same views.
        stopCleaning();
        // Shows the running layout and hides the two answer buttons, the opposite of the layout
        // shown when a run has finished.
        findViewById(R.id.tv_clean_start).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_clean_note).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_clean_stop).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_no_try_again).setVisibility(View.GONE);
        findViewById(R.id.btn_yes).setVisibility(View.GONE);
        circularStatusView.setProgress(0);
        // Resets the labels along with the ring, so a retry does not start by showing the previous
        // 100%.
        CleanSpeaker.updateProgressClean(0);

        SoundPlaybackManager.INSTANCE.playClean(this, SoundPlaybackManager.SpeakerType.SPEAKER);
        autotestCountDownTimer = new CleanSpeaker(this, 300, 30000, 30000, 300);
        autotestCountDownTimer.start();
    }

    private void stopCleaning() {
        if (autotestCountDownTimer != null) {
            autotestCountDownTimer.cancel();
            autotestCountDownTimer = null;
        }
        // Runs even when no timer exists, so leaving after a finished run still silences playback.
        SoundPlaybackManager.INSTANCE.stopWavPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop of the screen, including another screen covering it, ends cleaning; the next
        // onStart begins again at 0.
        stopCleaning();
    }
}

/*
 * Drives the speaker-cleaning screen's progress from a countdown. Each tick turns the remaining
 * time into a percentage and writes it to two labels and a ring view, all held in static fields of
 * CleanSpeakerActivity. The finish callback swaps the stop control for the yes and try-again
 * controls. The activity passed in is kept statically so onFinish can look up its views.
 */
package com.valdazo.hearingcontrol.d.Clean;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdazo.hearingcontrol.d.R;

public class CleanSpeaker extends CountDownTimer {

    final long autoTestDurationInMs;
    final long autoTestProgressRefreshInterval;
    public static CleanSpeakerActivity SpeakerAct;

    public CleanSpeaker(CleanSpeakerActivity cleanSpeakerActivity, long autoTestProgressRefreshInterval, long autoTestDurationInMs, long time_in_millies, long countDownInterval) {
        super(time_in_millies, countDownInterval);
        SpeakerAct = cleanSpeakerActivity;
        this.autoTestProgressRefreshInterval = autoTestProgressRefreshInterval;
        this.autoTestDurationInMs = autoTestDurationInMs;
    }

    /**
     * Progress is 100 minus the whole refresh intervals left: with a 300 ms interval and 15,000 ms
     * remaining, 50 intervals remain and 50% shows.
     */
    public void onTick(long milliTillFinish) {
        int intervalsLeft = (int) (milliTillFinish / autoTestProgressRefreshInterval);
        updateProgressClean(100 - intervalsLeft);
        CleanSpeakerActivity.circularStatusView.setProgress(100 - intervalsLeft);
    }

    public void onFinish() {
        LinearLayout btn_clean_stop = SpeakerAct.findViewById(R.id.btn_clean_stop);
        btn_clean_stop.setVisibility(View.GONE);

        LinearLayout btn_no_try_again = SpeakerAct.findViewById(R.id.btn_no_try_again);
        btn_no_try_again.setVisibility(View.VISIBLE);

        LinearLayout btn_yes = SpeakerAct.findViewById(R.id.btn_yes);
        btn_yes.setVisibility(View.VISIBLE);

        TextView tv_clean_start = SpeakerAct.findViewById(R.id.tv_clean_start);
        tv_clean_start.setVisibility(View.GONE);

        LinearLayout ll_clean_note = SpeakerAct.findViewById(R.id.ll_clean_note);
        ll_clean_note.setVisibility(View.GONE);

        // Forces 100%, since the last tick may fire before the labels and ring reach it.
        updateProgressClean(100);
        CleanSpeakerActivity.circularStatusView.setProgress(100);
        // Clearing the activity's timer field marks that no countdown is running any more.
        CleanSpeakerActivity.autotestCountDownTimer = null;
        Log.i("CleanSpeaker", "onFinish");
    }

    /**
     * Static, so it works only once CleanSpeakerActivity has set its static percent labels.
     */
    public static void updateProgressClean(final int progress) {
        CleanSpeakerActivity.ringPercentText.setText(progress + "%");
        CleanSpeakerActivity.percentText.setText(progress + "%");
    }
}

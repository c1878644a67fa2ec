/*
 * Robolectric tests that launch the app's launcher activity and advance the main looper's clock
 * instead of waiting. They check that the ring is about halfway at 15 s, that the finished layout
 * appears after 30 s, that try again starts a fresh run, and that stop, yes and leaving the screen
 * end both sound and timer. assertShown checks which of the two layouts is visible, and
 * assertProgress checks that both labels read the same percent.
 */
package com.valdazo.hearingcontrol.d.Clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valdazo.hearingcontrol.d.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CleanSpeakerActivityTest {

    private ActivityController<CleanSpeakerActivity> controller;
    private CleanSpeakerActivity activity;

    @Before
    public void startFromLauncher() {
        // Gives every media source a 30000 ms length, so the shadow player has information for the
        // clean sound and can play it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Static state outlives a single test, so the mode is cleared to make each test start the
        // same way.
        SoundPlaybackManager.lastCleanMode = null;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the manifest makes this activity the launcher.
        assertEquals(CleanSpeakerActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so a run is already in progress when each test body
        // begins.
        controller = Robolectric.buildActivity(CleanSpeakerActivity.class, launch).setup();
        activity = controller.get();
    }

    private void idle(long ms) {
        // Runs the tasks due within this span of fake time, in order, without waiting for real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertShown(boolean running) {
        // The running and finished layouts are exact opposites: each view is visible in one and
        // gone in the other.
        int whileRunning = running ? View.VISIBLE : View.GONE;
        int whenDone = running ? View.GONE : View.VISIBLE;
        assertEquals(whileRunning, activity.findViewById(R.id.tv_clean_start).getVisibility());
        assertEquals(whileRunning, activity.findViewById(R.id.ll_clean_note).getVisibility());
        assertEquals(whileRunning, activity.findViewById(R.id.btn_clean_stop).getVisibility());
        assertEquals(whenDone, activity.findViewById(R.id.btn_no_try_again).getVisibility());
        assertEquals(whenDone, activity.findViewById(R.id.btn_yes).getVisibility());
    }

    private void assertProgress(int percent) {
        assertEquals(percent + "%", CleanSpeakerActivity.ringPercentText.getText().toString());
        assertEquals(percent + "%", CleanSpeakerActivity.percentText.getText().toString());
    }

    @Test
    public void cleaningRunsFromZeroToHundredPercentThenAsks() {
        assertShown(true);
        assertTrue(SoundPlaybackManager.INSTANCE.isWavFilePlaying());

        idle(15000);
        int ring = CleanSpeakerActivity.circularStatusView.getProgress();
        // 15000 of 30000 ms is 50%; one point either way allows for the tick boundary, since ticks
        // come every 300 ms.
        assertEquals(50, ring, 1);
        assertProgress(ring);

        // Brings the total to 30100 ms, 100 ms past the end, so the last tick and the finish have
        // run.
        idle(15100);
        assertShown(false);
        assertProgress(100);
        assertNull(CleanSpeakerActivity.autotestCountDownTimer);
    }

    @Test
    public void tryAgainRestartsAndYesLeaves() {
        // Finishes the first run so the answer buttons are showing.
        idle(30100);
        activity.findViewById(R.id.btn_no_try_again).performClick();
        assertShown(true);
        assertProgress(0);
        assertNotNull(CleanSpeakerActivity.autotestCountDownTimer);
        assertTrue(SoundPlaybackManager.INSTANCE.isWavFilePlaying());

        idle(30100);
        // A second full run ends the same way, and yes closes the screen.
        activity.findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopButtonEndsSoundAndTimerAndLeaves() {
        idle(3000);
        // Stopping 3 s in finishes the screen with the countdown not yet done.
        activity.findViewById(R.id.btn_clean_stop).performClick();
        assertTrue(activity.isFinishing());
        assertNull(CleanSpeakerActivity.autotestCountDownTimer);
        assertFalse(SoundPlaybackManager.INSTANCE.isWavFilePlaying());
    }

    @Test
    public void leavingTheScreenEndsSoundAndTimer() {
        // pause then stop reaches onStop without a button tap.
        controller.pause().stop();
        assertNull(CleanSpeakerActivity.autotestCountDownTimer);
        assertFalse(SoundPlaybackManager.INSTANCE.isWavFilePlaying());
    }
}

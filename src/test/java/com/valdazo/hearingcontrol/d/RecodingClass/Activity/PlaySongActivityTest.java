/*
 * Robolectric tests for the recording player screen, opened with a file path in the "posi" extra.
 * They check that playback starts on open with a pause icon, that the seek bar follows the
 * position, that the skip buttons move it by 1000 ms, and that a drag pauses and then seeks. They
 * also check that end of file and leaving stop the updates. The banner tests write the default
 * SharedPreferences, which FastSave reads, and check when ad_layout holds one banner of the right
 * class and request.
 */
package com.valdazo.hearingcontrol.d.RecodingClass.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.valdazo.hearingcontrol.d.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaySongActivityTest {

    /**
     * No such file is needed on disk; the shadow player only needs media information registered
     * for this path.
     */
    private static final String PATH = "/sdcard/Recordings/rec_1.mp3";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    private ActivityController<PlaySongActivity> controller;
    private PlaySongActivity activity;
    private MediaPlayer player;

    @Before
    public void registerRecording() {
        // Registers a 10000 ms length for the path so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Keeps the last created player, so after each open() it refers to the newest screen's
        // player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private void open() {
        Intent intent = new Intent(context, PlaySongActivity.class).putExtra("posi", PATH);
        controller = Robolectric.buildActivity(PlaySongActivity.class, intent).setup();
        activity = controller.get();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int seekBarProgress() {
        return ((SeekBar) activity.findViewById(R.id.seekbar_player)).getProgress();
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing, player.isPlaying());
        ImageView playButton = activity.findViewById(R.id.play_btn);
        // Tells the two icons apart by the drawable resource they were made from.
        int image = shadowOf(playButton.getDrawable()).getCreatedFromResId();
        assertEquals(playing ? R.drawable.pause : R.drawable.play, image);
    }

    @Test
    public void openingPlaysTheFileAndFollowsItsPosition() {
        open();
        assertPlaying(true);
        assertEquals("rec_1.mp3", ((TextView) activity.findViewById(R.id.player_file_name)).getText().toString());
        assertEquals(10000, ((SeekBar) activity.findViewById(R.id.seekbar_player)).getMax());
        idle(1500);
        // Allows ±30 ms between the player position and the last seek bar update.
        assertEquals(1500, seekBarProgress(), 30);
    }

    @Test
    public void playButtonPausesAndResumes() {
        open();
        activity.findViewById(R.id.play_btn).performClick();
        assertPlaying(false);
        activity.findViewById(R.id.play_btn).performClick();
        assertPlaying(true);
    }

    @Test
    public void skipButtonsAndSeekBarMoveThePlayback() {
        open();
        idle(2000);
        int position = player.getCurrentPosition();
        activity.findViewById(R.id.play_forward_btn).performClick();
        // Runs the posted work so the bar reflects the seek; forward then back returns exactly to
        // the start position.
        idle(0);
        assertEquals(position + 1000, seekBarProgress());
        activity.findViewById(R.id.play_back_btn).performClick();
        idle(0);
        assertEquals(position, seekBarProgress());

        SeekBar seekBar = activity.findViewById(R.id.seekbar_player);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called directly, as a finger drag would. Touching pauses, and releasing
        // at 6000 seeks there and resumes.
        drag.onStartTrackingTouch(seekBar);
        assertPlaying(false);
        seekBar.setProgress(6000);
        drag.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(6000, player.getCurrentPosition());
        assertPlaying(true);
    }

    @Test
    public void endOfFileAndLeavingStopPlaybackUntilPlayIsTapped() {
        open();
        // 10500 ms is past the 10000 ms length, so completion has run.
        idle(10500);
        assertPlaying(false);
        // No task remains queued on the main looper, so the position updates have stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        activity.findViewById(R.id.play_btn).performClick();
        assertPlaying(true);
        // Play after the end starts again from 0.
        assertEquals(0, player.getCurrentPosition());
        controller.pause().stop().destroy();
        // Destroying the screen releases the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        open();
        idle(3000);
        // Leaving pauses playback; after idling, no update task remains queued.
        controller.pause().stop();
        assertPlaying(false);
        idle(0);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // After returning, the test expects a forward tap to leave playback running with the bar
        // at 1000 ms.
        controller.start().resume();
        activity.findViewById(R.id.play_forward_btn).performClick();
        idle(0);
        assertPlaying(true);
        assertEquals(1000, seekBarProgress());

        open();
        // The back icon finishes the screen.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private View adLayout() {
        return activity.findViewById(R.id.ad_layout);
    }

    /**
     * Expects exactly one banner child with the stored unit id, sized to the screen width in dp.
     */
    private AdView bannerShown() {
        ViewGroup ads = activity.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        AdView banner = (AdView) ads.getChildAt(0);
        assertEquals("unit-7", banner.getAdUnitId());
        assertEquals(context.getResources().getConfiguration().screenWidthDp, banner.getAdSize().getWidth());
        return banner;
    }

    @Test
    public void storedBannerSettingsLoadTheBanner() {
        // commit writes synchronously, so the values are in place before the screen reads them;
        // adtype "1" gives a plain AdView.
        settings.edit().putString("banner_code", "unit-7").putString("adtype", "1")
                .putBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true).commit();
        open();
        AdView banner = bannerShown();
        assertFalse(banner instanceof AdManagerAdView);
        // Having no AdMob extras means the request carries no non-personalized flag.
        assertNull(banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        // A resume loads the banner again but must still leave exactly one child.
        controller.pause().resume();
        bannerShown();
    }

    @Test
    public void adAreaIsHiddenWhenAdsAreRemovedOfflineOrNotAllowed() {
        // Without GOOGLE_PLAY_STORE_USERS_ONLY the area stays hidden.
        settings.edit().putString("adtype", "1").commit();
        open();
        assertEquals(View.GONE, adLayout().getVisibility());

        // Settings persist between opens in this test; REMOVE_ADS hides the area even when ads are
        // allowed.
        settings.edit().putBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true).putBoolean("REMOVE_ADS", true).commit();
        open();
        assertEquals(View.GONE, adLayout().getVisibility());

        settings.edit().putBoolean("REMOVE_ADS", false).commit();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isOnline is false and the area stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        assertEquals(View.GONE, adLayout().getVisibility());
    }

    @Test
    public void eeaUserIsAskedAndGetsNonPersonalizedAdManagerBanner() {
        // adtype "2" selects the Ad Manager banner; EEA_USER requires consent first.
        settings.edit().putString("banner_code", "unit-7").putString("adtype", "2")
                .putBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true).putBoolean("EEA_USER", true).commit();
        open();
        // Before consent no banner is added, and the dialog is shown instead.
        assertEquals(0, ((ViewGroup) adLayout()).getChildCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the non-personalized choice; idling lets the saved values reach
        // the preferences.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(settings.getBoolean("ADS_CONSENT_SET", false));
        assertTrue(settings.getBoolean("SHOW_NON_PERSONALIZE_ADS", false));

        // The next resume reads the saved consent and adds an Ad Manager banner whose request sets
        // npa to "1".
        controller.pause().resume();
        AdView banner = bannerShown();
        assertTrue(banner instanceof AdManagerAdView);
        assertEquals("1", banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}

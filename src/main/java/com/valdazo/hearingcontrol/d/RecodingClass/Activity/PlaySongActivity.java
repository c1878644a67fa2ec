/*
 * Plays one audio file whose path comes in the "posi" intent extra, with a play/pause toggle,
 * one-second skip buttons and a seek bar. It also shows or hides a banner ad based on stored
 * settings. playAudio in onCreate creates the MediaPlayer and the Handler that every button, the
 * seek bar and the lifecycle methods use later, so it must run first. A self-reposting Runnable
 * copies the player position into the seek bar every 500 ms. pauseAudio and stopAudio remove that
 * Runnable, and resumeAudio posts a new one.
 */
package com.valdazo.hearingcontrol.d.RecodingClass.Activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.valdazo.hearingcontrol.d.R;
import com.valdazo.hearingcontrol.d.eu_consent_Class;
import com.valdazo.hearingcontrol.d.eu_consent_Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.io.IOException;

public class PlaySongActivity extends AppCompatActivity {

    /**
     * Created by playAudio and released only in onDestroy.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Mirrors the play button's icon: true shows pause, false shows play.
     */
    private boolean isPlaying = false;
    private File file_toPlay;
    private ImageView play_btn, play_prev_btn, play_forw_btn;
    private TextView player_file_name;
    private TextView player_title;

    private Handler seekbarHandler;
    /**
     * The seek bar poller; the field always names the Runnable last built, which is the one
     * removeCallbacks can cancel.
     */
    private Runnable updateseekbar;
    private SeekBar seekBar;
    String filePath;
    AdRequest banner_adRequest;
    AdManagerAdRequest banner_manager_request;
    RelativeLayout rel_ad_layout;
    AdView adView;
    AdManagerAdView adManagerAdView;
    ImageView iv_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_frgment);

        play_btn = findViewById(R.id.play_btn);
        play_prev_btn = findViewById(R.id.play_back_btn);
        play_forw_btn = findViewById(R.id.play_forward_btn);
        player_file_name = findViewById(R.id.player_file_name);
        seekBar = findViewById(R.id.seekbar_player);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The extra must be present, since new File throws on a null path.
        filePath = getIntent().getStringExtra("posi");
        Log.e("pos::", "" + filePath);


        file_toPlay = new File(filePath);
        // isPlaying starts false, so a new instance takes the second branch and starts the file
        // once.
        if (isPlaying) {
            stopAudio();
            playAudio(file_toPlay);
        } else {
            playAudio(file_toPlay);
        }
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles: pause while playing, otherwise resume from the current position.
                if (isPlaying) {
                    pauseAudio();
                } else {

                    if (file_toPlay != null) {
                        resumeAudio();
                    }

                }
            }
        });
        play_prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The player moves back 1000 ms while the bar moves back 10 units. The poller's
                // next run resets the bar from the player's real position. pauseAudio removes the
                // running poller before updateRunnable replaces the field, so only one poller
                // stays active after resumeAudio.
                pauseAudio();
                int currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.seekTo(currentPosition - 1000);
                int seek = seekBar.getProgress();
                seekBar.setProgress(seek - 10);
                updateRunnable();
                resumeAudio();


            }
        });
        play_forw_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Mirrors the back button: 5,000 ms becomes 6,000 ms, and the poller corrects the
                // bar on its next run.
                pauseAudio();
                int currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.seekTo(currentPosition + 1000);
                int seek = seekBar.getProgress();
                seekBar.setProgress(seek + 10);
                updateRunnable();
                resumeAudio();

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing while the thumb is dragged stops the poller from moving the bar under
                // the finger.
                pauseAudio();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Bar units are milliseconds because the max is the file's duration, so a thumb at
                // 30,000 seeks to 30 s.
                int currentPosition = seekBar.getProgress();
                mediaPlayer.seekTo(currentPosition);
                resumeAudio();

            }
        });
    }

    /**
     * Pauses at the start of the file instead of stop(), so start(), pause() and seekTo() still
     * work without preparing again. The seek bar poller ends here as in pauseAudio.
     */
    private void stopAudio() {
        play_btn.setImageDrawable(getResources().getDrawable(R.drawable.play, null));
        isPlaying = false;
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        seekbarHandler.removeCallbacks(updateseekbar);
    }

    /**
     * prepare is synchronous, so getDuration below already knows the length used as the bar's max.
     */
    private void playAudio(File fileToPlay) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fileToPlay.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        play_btn.setImageDrawable(getResources().getDrawable(R.drawable.pause, null));
        player_file_name.setText(fileToPlay.getName());
        isPlaying = true;

        // At the end of the file stopAudio rewinds to 0, so pressing play starts the file again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopAudio();

            }
        });
        seekBar.setMax(mediaPlayer.getDuration());
        // Created here, on the main thread's looper, before any handler code posts or removes
        // callbacks.
        seekbarHandler = new Handler();
        updateRunnable();
        seekbarHandler.postDelayed(updateseekbar, 0);
    }

    /**
     * Only builds the Runnable; callers post it. Each run reads the position and reposts itself
     * after 500 ms until removed.
     */
    private void updateRunnable() {
        updateseekbar = new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                seekbarHandler.postDelayed(this, 500);
            }
        };
    }

    /**
     * Removing callbacks stops the poller, so the bar holds still while paused.
     */
    private void pauseAudio() {
        mediaPlayer.pause();
        play_btn.setImageDrawable(getResources().getDrawable(R.drawable.play, null));
        isPlaying = false;
        seekbarHandler.removeCallbacks(updateseekbar);

    }

    /**
     * A new Runnable is built before posting so that the field names the one pauseAudio will later
     * remove.
     */
    private void resumeAudio() {
        mediaPlayer.start();
        play_btn.setImageDrawable(getResources().getDrawable(R.drawable.pause, null));
        isPlaying = true;
        updateRunnable();
        seekbarHandler.postDelayed(updateseekbar, 0);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback goes back to the start and isPlaying becomes false, so returning to the screen
        // does not continue it; play starts the file again.
        if (isPlaying) {

            stopAudio();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player made in playAudio; the activity does not use it after this.
        mediaPlayer.release();
    }


    /**
     * Each resume reloads the ad IDs, ad type and publisher ID from FastSave into static fields of
     * eu_consent_Helper, defaulting to empty strings. AdMobConsent then runs; runOnUiThread runs
     * it at once because onResume is already on the UI thread. Any exception is swallowed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "");

            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "");
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "");
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "");
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code, "");
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "");
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "");

            runOnUiThread(new Runnable() {
                public void run() {
                    AdMobConsent();
                }
            });

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * REMOVE_ADS true or no connection hides the ad area. An EEA_USER without ADS_CONSENT_SET goes
     * to the consent process instead. Otherwise a banner loads only when
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; for example, a non-EEA online user with that flag
     * false gets the ad area hidden.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            Hide_Ad_Layout();

        } else {
            if (eu_consent_Class.isOnline(PlaySongActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

                            LoadAd();

                        } else {

                            Hide_Ad_Layout();

                        }
                    } else {

                        eu_consent_Class.DoConsentProcess(PlaySongActivity.this, PlaySongActivity.this);
                    }
                } else {

                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

                        LoadAd();

                    } else {

                        Hide_Ad_Layout();

                    }
                }
            } else {

                Hide_Ad_Layout();

            }
        }
    }

    private void Hide_Ad_Layout() {


        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);

    }

    /**
     * Ad type "1" builds an AdRequest and an AdView; type "2" builds an AdManagerAdRequest and an
     * AdManagerAdView. Any other value builds and adds nothing. Both types use the same banner
     * unit ID.
     */
    private void LoadAd() {

        try {


            Bundle extras = new Bundle();
            // "npa" set to "1" requests non-personalized ads; this bundle is attached only when
            // SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");


            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {

                if (eu_consent_Helper.ad_type.equals("1")) {

                    banner_adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                } else if (eu_consent_Helper.ad_type.equals("2")) {

                    banner_manager_request = (AdManagerAdRequest) new AdManagerAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                }



            } else {


                if (eu_consent_Helper.ad_type.equals("1")) {

                    banner_adRequest = new AdRequest.Builder()
                            .build();

                } else if (eu_consent_Helper.ad_type.equals("2")) {

                    banner_manager_request = new AdManagerAdRequest.Builder()
                            .build();

                }

            }

            if (eu_consent_Helper.ad_type.equals("1")) {


                adView = new AdView(this);
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
                adView.loadAd(banner_adRequest);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rel_ad_layout = findViewById(R.id.ad_layout);
                // The view added on an earlier resume goes, so one banner shows.
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adView, params);


            } else if (eu_consent_Helper.ad_type.equals("2")) {

                adManagerAdView = new AdManagerAdView(this);
                AdSize adSize = getAdSize();
                adManagerAdView.setAdSize(adSize);


                adManagerAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
                adManagerAdView.loadAd(banner_manager_request);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rel_ad_layout = findViewById(R.id.ad_layout);
                // The view added on an earlier resume goes, so one banner shows.
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adManagerAdView, params);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an anchored adaptive banner size for the screen width in dp. On Android 11 and later
     * the width comes from the configuration's screenWidthDp.
     */
    private AdSize getAdSize() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            Configuration configuration = getResources().getConfiguration();
            int screenWidthDp = configuration.screenWidthDp;

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);

        }


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density give dp: 1080 px at density 2.75 gives 392 dp after
        // truncation.
        int adWidth = (int) (widthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}

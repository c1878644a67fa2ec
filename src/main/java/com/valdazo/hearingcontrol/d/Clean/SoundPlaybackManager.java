/*
 * Plays the cleaning sounds: either a generated continuous tone through a ContinuousBuzzer, or one
 * of two bundled WAV clips through a MediaPlayer. All state sits in static fields shared by every
 * caller of the single INSTANCE. lastCleanMode picks which clip playClean uses. SpeakerType picks
 * the audio stream: SPEAKER uses the music stream, EAR_SPEAKER the voice-call stream.
 */
package com.valdazo.hearingcontrol.d.Clean;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.valdazo.hearingcontrol.d.Clean.player.ContinuousBuzzer;
import com.valdazo.hearingcontrol.d.Clean.player.TonePlayer;
import com.valdazo.hearingcontrol.d.R;

import java.io.FileDescriptor;
import java.io.IOException;

public final class SoundPlaybackManager {

    public static final SoundPlaybackManager INSTANCE = new SoundPlaybackManager();
    private static TonePlayer tonePlayer;
    public static MediaPlayer mediaPlayer;
    public static CleanModes lastCleanMode;

    private SoundPlaybackManager() {
    }

    /**
     * A tone counts as playing while a player is stored; only stopTonePlayback clears it.
     */
    public final boolean isTonePlaying() {
        return tonePlayer != null;
    }

    public final void playManualTone(int frequency, SpeakerType speakerType) {
        // Any type other than SPEAKER goes to the voice-call stream.
        int streamType = AudioManager.STREAM_MUSIC;
        if (speakerType != SpeakerType.SPEAKER) {
            streamType = AudioManager.STREAM_VOICE_CALL;
        }
        ContinuousBuzzer buzzer = new ContinuousBuzzer(streamType);
        buzzer.setToneFreqInHz(frequency);
        buzzer.play();
        SoundPlaybackManager.tonePlayer = buzzer;
    }

    public final void stopTonePlayback() {
        if (tonePlayer != null) {
            tonePlayer.stop();
        }
        SoundPlaybackManager.tonePlayer = null;
    }

    /**
     * Raw resources are packed inside the app package, so the player gets the file descriptor plus
     * the clip's start offset and length rather than a path. The descriptor may be closed once
     * setDataSource has returned.
     */
    private final void playWavFile(Context context, final SpeakerType kind, int rawRes) {
        final int streamType = kind == SpeakerType.SPEAKER ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawRes);
        FileDescriptor fileDescriptor = afd.getFileDescriptor();
        try {
            mediaPlayer = new MediaPlayer();
            final MediaPlayer mainPlayer = mediaPlayer;
            mainPlayer.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
            afd.close();
            mainPlayer.setLooping(false);
            mainPlayer.setAudioStreamType(streamType);
            // prepare blocks until the clip is ready, so start can follow at once.
            mainPlayer.prepare();
            mainPlayer.start();

            // On completion the player is released, but the static field still points to it.
            mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * With no mode yet, or FOUR_SEC_ITERATION, clean_mode_1 plays; THIRTY_SEC_ITERATION plays
     * clean_mode_2.
     */
    public final void playClean(Context context, SpeakerType speakerType) {
        if (lastCleanMode == null || lastCleanMode == CleanModes.FOUR_SEC_ITERATION)
            playCleanFirstScenario(context, speakerType);
        else
            playCleanSecondScenario(context, speakerType);
    }

    private final void playCleanFirstScenario(Context context, SpeakerType type) {
        playWavFile(context, type, R.raw.clean_mode_1);
    }

    private final void playCleanSecondScenario(Context context, SpeakerType type) {
        playWavFile(context, type, R.raw.clean_mode_2);
    }

    /**
     * A released player throws IllegalStateException from isPlaying, for example after a clip has
     * ended; that is caught here and reported as not playing.
     */
    public boolean isWavFilePlaying() {
        if (mediaPlayer != null)
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                return false;
            }
        else
            return false;
    }

    /**
     * Errors from stopping a player that was already released are swallowed.
     */
    public final void stopWavPlayback() {
        try {
            if (mediaPlayer != null) {
                final MediaPlayer mainPlayer = mediaPlayer;
                mainPlayer.stop();
                mainPlayer.release();
            }
        } catch (Exception e) {
        }
    }

    public enum CleanModes {
        THIRTY_SEC_ITERATION,
        FOUR_SEC_ITERATION
    }

    public enum SpeakerType {

        SPEAKER,
        EAR_SPEAKER
    }

}

/*
 * Robolectric tests of the shared SoundPlaybackManager instance. The clean-sound test sets the
 * mode and speaker and checks which raw resource and audio stream the player gets, and that
 * stopping or reaching the end clears the playing state. The tone test captures the first buffer
 * written to the audio track and checks its stream, its rate, its length, and its frequency at 440
 * Hz, with quiet edges. It also checks that writing ceases after stopTonePlayback.
 */
package com.valdazo.hearingcontrol.d.Clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Looper;

import com.valdazo.hearingcontrol.d.Clean.SoundPlaybackManager.CleanModes;
import com.valdazo.hearingcontrol.d.Clean.SoundPlaybackManager.SpeakerType;
import com.valdazo.hearingcontrol.d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SoundPlaybackManagerTest {

    private final SoundPlaybackManager manager = SoundPlaybackManager.INSTANCE;

    /**
     * The mode goes in through the static field before playClean runs. The resource is identified
     * by its start offset, which the descriptor transform set in the test puts into the data
     * source name.
     */
    private void assertCleanPlays(CleanModes mode, SpeakerType speaker, int rawRes, int stream) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        SoundPlaybackManager.lastCleanMode = mode;
        manager.playClean(context, speaker);
        long offset;
        try (AssetFileDescriptor resource = context.getResources().openRawResourceFd(rawRes)) {
            offset = resource.getStartOffset();
        }
        ShadowMediaPlayer player = shadowOf(SoundPlaybackManager.mediaPlayer);
        assertEquals(DataSource.toDataSource("raw@" + offset), player.getDataSource());
        assertEquals(stream, player.getTheAudioStreamType());
        assertTrue(manager.isWavFilePlaying());
    }

    @Test
    public void cleanSoundFollowsModeAndSpeakerUntilStoppedOrDone() throws IOException {
        // Turns file-descriptor sources into comparable "raw@offset" strings; it must be set
        // before any playClean call.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // A 30000 ms length lets playback end on its own once enough fake time passes.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));

        // No mode with the loudspeaker gives clean_mode_1 on the music stream.
        assertCleanPlays(null, SpeakerType.SPEAKER, R.raw.clean_mode_1, AudioManager.STREAM_MUSIC);
        manager.stopWavPlayback();
        assertFalse(manager.isWavFilePlaying());

        // The ear speaker moves the same file onto the voice-call stream.
        assertCleanPlays(CleanModes.FOUR_SEC_ITERATION, SpeakerType.EAR_SPEAKER, R.raw.clean_mode_1, AudioManager.STREAM_VOICE_CALL);
        manager.stopWavPlayback();

        assertCleanPlays(CleanModes.THIRTY_SEC_ITERATION, SpeakerType.SPEAKER, R.raw.clean_mode_2, AudioManager.STREAM_MUSIC);
        // 31 s is past the 30000 ms length, so completion has cleared the playing state without
        // any stop call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(manager.isWavFilePlaying());
    }

    @Test
    public void manualToneWritesItsFrequencyWithFadesUntilStopped() throws Exception {
        ByteArrayOutputStream firstTone = new ByteArrayOutputStream();
        AtomicInteger writes = new AtomicInteger();
        int[] streamAndRate = new int[2];
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            // Only the first buffer is kept. The counter is atomic and is polled with real sleeps
            // below because writes arrive as audio is produced, not inside the test's own call.
            if (writes.getAndIncrement() == 0) {
                firstTone.write(data, 0, data.length);
                streamAndRate[0] = track.getAudioAttributes().getVolumeControlStream();
                streamAndRate[1] = format.getSampleRate();
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            manager.playManualTone(440, SpeakerType.EAR_SPEAKER);
            assertTrue(manager.isTonePlaying());
            // Waits at most 100 × 50 ms = 5 s for the first write.
            for (int i = 0; i < 100 && writes.get() == 0; i++) {
                Thread.sleep(50);
            }
            manager.stopTonePlayback();
            assertFalse(manager.isTonePlaying());
            // The first pause lets a write already under way finish; matching counts across the
            // second pause show that writing has ceased.
            Thread.sleep(300);
            int writesAfterStop = writes.get();
            Thread.sleep(300);
            assertEquals(writesAfterStop, writes.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }

        assertEquals(AudioManager.STREAM_VOICE_CALL, streamAndRate[0]);
        assertEquals(8000, streamAndRate[1]);
        byte[] pcm = firstTone.toByteArray();
        // 2 bytes × 30 s × 8000 samples per second = 480000 bytes, which is 240000 samples.
        assertEquals(2 * 30 * 8000, pcm.length);
        // 16-bit little-endian samples: quiet at both ends, full scale between, 440 cycles a second
        int upCrossings = 0;
        int peak = 0;
        // Samples 100000 to 107999 are exactly one second at 8000 Hz, taken well inside the buffer
        // away from the fades, so each negative-to-non-negative step counts one cycle.
        for (int i = 100000; i < 108000; i++) {
            short previous = sample(pcm, i - 1);
            short current = sample(pcm, i);
            if (previous < 0 && current >= 0) upCrossings++;
            peak = Math.max(peak, Math.abs(current));
        }
        assertEquals(440, upCrossings, 1);
        // Close to 32767, the largest 16-bit value, so the middle is at full volume.
        assertTrue(peak > 32000);
        // The first and last 120 samples, 15 ms each at 8000 Hz, stay within about 1% of full
        // scale.
        for (int i = 0; i < 120; i++) {
            assertTrue(Math.abs(sample(pcm, i)) <= 330);
            assertTrue(Math.abs(sample(pcm, 240000 - 1 - i)) <= 330);
        }
    }

    private static short sample(byte[] pcm, int index) {
        // The low byte is masked to unsigned and the high byte keeps its sign; for example bytes
        // 0x00, 0x80 give -32768.
        return (short) ((pcm[2 * index] & 0xff) | (pcm[2 * index + 1] << 8));
    }
}

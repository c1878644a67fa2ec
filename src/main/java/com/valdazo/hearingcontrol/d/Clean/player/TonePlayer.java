/*
 * Generates sine tones as 16-bit mono PCM at 8000 Hz and writes them to an AudioTrack on the
 * stream chosen at construction. play starts a subclass's asyncPlayTrack, which calls playTone;
 * playTone builds the samples, and playSound writes them and then releases the track. isPlaying is
 * volatile because the worker thread reads it while stop runs on another thread.
 */
package com.valdazo.hearingcontrol.d.Clean.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public abstract class TonePlayer {
    protected volatile boolean isPlaying = false;
    protected boolean isRepeatable = false;
    protected AudioTrack audioTrack;
    protected int streamType;
    protected double toneFreqInHz;
    protected Thread playerWorker;
    /**
     * Volume in percent; playSound maps 100 to a track gain of 1.0.
     */
    protected int volume;

    public TonePlayer() {
        this.streamType = AudioManager.STREAM_MUSIC;
        this.volume = 100;
        this.toneFreqInHz = 440;

    }

    public TonePlayer(int streamType) {
        this.volume = 100;
        this.toneFreqInHz = 440;
        this.streamType = streamType;
    }

    /**
     * A second call while playing does nothing. Otherwise any old track is stopped before the flag
     * is set and the subclass starts its worker.
     */
    public void play() {
        if (!isPlaying) {
            this.stop();
            this.isPlaying = true;
            this.asyncPlayTrack(this.toneFreqInHz);
        }
    }

    public abstract void asyncPlayTrack(double toneFreq);

    public void stop() {
        this.isPlaying = false;
        if(this.audioTrack != null) {
            tryStopPlayer();
        }
    }

    public void setToneFreqInHz(double toneFreqInHz) {
        this.toneFreqInHz = toneFreqInHz;
    }

    /**
     * One-shot players also end their flag and their worker here; repeatable ones only lose the
     * current track.
     */
    public void tryStopPlayer() {
        if (!this.isRepeatable) {
            this.isPlaying = false;
        }

        try {
            if (this.playerWorker != null && !this.isRepeatable) {
                this.playerWorker.interrupt();
            }

            if (this.audioTrack != null) {
                this.audioTrack.pause();
                this.audioTrack.flush();
                this.audioTrack.release();
                this.audioTrack = null;
            }
        } catch (Exception e) {
        }
    }

    public void playTone(double toneFrequencyInHz, double durationInSec) {
        double sampleRate = 8000.0;
        // Example: 30 s gives 240,000 samples and 480,000 bytes. The ramp is then 12,000 samples,
        // so the tone fades in over 1.5 s and out over 1.5 s.
        int numSamples = (int) Math.ceil(durationInSec * sampleRate);
        double[] sample = new double[numSamples];
        byte[] generatedSnd = new byte[2 * numSamples];
        for (int i = 0; i < numSamples; ++i) {
            double fraction = (toneFrequencyInHz * 2.0D * Math.PI * i) / sampleRate;
            sample[i] = Math.sin(fraction);
        }

        int idx = 0;
        int ramp = numSamples / 20;
        int val;

        // fade in, steady part, fade out: one running index over the samples
        int i = 0;
        for (; i < ramp; ++i) {

            // Gain rises from 0 at the first sample to just under 1 at the ramp's end.
            val = (short) (sample[i] * Short.MAX_VALUE * i / ramp);
            // Low byte first, then high byte: little-endian 16-bit PCM.
            generatedSnd[idx++] = (byte) (val & 255);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        for (; i < numSamples - ramp; ++i) {
            val = (short) (sample[i] * Short.MAX_VALUE);
            generatedSnd[idx++] = (byte) (val & 255);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        for (; i < numSamples; ++i) {
            // Gain falls from 1 at numSamples - ramp to 1/ramp on the last sample.
            val = (short) (sample[i] * Short.MAX_VALUE * (numSamples - i) / ramp);
            generatedSnd[idx++] = (byte) (val & 255);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        this.playSound((int) sampleRate, generatedSnd);

    }

    public void playSound(int sampleRateHz, byte[] generatedSnd) {
        try {
            // In stream mode, write blocks until the track has taken every byte, so the calling
            // thread stays here for about the tone's length.
            audioTrack = new AudioTrack(this.streamType, sampleRateHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(sampleRateHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
            float volume = (float) (this.volume / 100.0);
            audioTrack.setStereoVolume(volume, volume);
            audioTrack.play();
            audioTrack.write(generatedSnd, 0, generatedSnd.length);
        } catch (Exception e) {
            Log.e("tone player", e.toString());
        }
        // After the write returns the track is released, so each tone builds a fresh AudioTrack.
        try {
            if(this.audioTrack != null) {
                tryStopPlayer();
            }
        }catch (Exception e){

        }
    }
}

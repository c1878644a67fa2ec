/*
 * Keeps a tone sounding by playing 30-second tones back to back on a worker thread until isPlaying
 * is cleared.
 */
package com.valdazo.hearingcontrol.d.Clean.player;

public class ContinuousBuzzer extends TonePlayer {
    public ContinuousBuzzer(int streamType) {
        super(streamType);
    }
    public void asyncPlayTrack(final double toneFreqInHz) {
        // Repeatable stops tryStopPlayer from clearing isPlaying or interrupting this thread after
        // each tone, so the loop goes on.
        this.isRepeatable = true;
        this.playerWorker = new Thread(new Runnable() {
            public void run() {
                while(ContinuousBuzzer.this.isPlaying) {
                    ContinuousBuzzer.this.playTone(toneFreqInHz, 30);
                }

            }
        });
        this.playerWorker.start();
    }

    public void stop() {
        Thread worker = this.playerWorker;
        if (worker != null) {
            worker.interrupt();
        }

        super.stop();
    }
}

/*
 * Records mono 16-bit PCM at 44.1 kHz from the microphone and feeds it to an AAC-LC encoder at 64
 * kbps. After prepare and start, a thread of its own calls encode(false) in a loop, and each call
 * pulls one buffer of samples through fill. stop ends the loop, joins the thread and releases the
 * microphone, then lets the base class send end of stream.
 */
package com.velvitra.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/** AAC track read from the microphone on its own thread. */
public class AudioEncoder extends Encoder implements Runnable {

    private static final int RATE = 44100;
    private AudioRecord mic;
    private Thread thread;
    private volatile boolean running;

    public AudioEncoder(VideoRecorder recorder, Listener listener) {
        super(recorder, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                2 * AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
    }

    @Override
    void start() {
        super.start();
        mic.startRecording();
        // Set before the thread starts so that the loop does not see false and exit at once.
        running = true;
        thread = new Thread(this, "audio-encoder");
        thread.start();
    }

    @Override
    public void run() {
        while (running) {
            encode(false);
        }
    }

    @Override
    void stop() {
        if (thread == null) {
            return;
        }
        running = false;
        try {
            // Joined before the microphone is released, so no fill reads from a released recorder.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still releases the microphone and codec.
            Thread.currentThread().interrupt();
        }
        thread = null;
        mic.stop();
        mic.release();
        super.stop();
    }

    @Override
    int fill(ByteBuffer input) {
        // Blocks until it has read up to the space left in the codec's input buffer, and returns
        // AudioRecord's count.
        return mic.read(input, input.remaining());
    }
}

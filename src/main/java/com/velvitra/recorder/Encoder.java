package com.velvitra.recorder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/** One MediaCodec track of a VideoRecorder, drained synchronously into its muxer. */
public abstract class Encoder {

    public interface Listener {
        void onEncoderStarted(Encoder encoder);

        void onEncoderStopped(Encoder encoder);
    }

    private final VideoRecorder recorder;
    private final Listener listener;
    MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track;

    Encoder(VideoRecorder recorder, Listener listener) {
        this.recorder = recorder;
        this.listener = listener;
        recorder.add(this);
    }

    abstract void prepare() throws IOException;

    /** Writes one input into the buffer; returns its size. */
    abstract int fill(ByteBuffer input);

    void start() {
        codec.start();
        listener.onEncoderStarted(this);
    }

    void stop() {
        if (codec == null) {
            return;
        }
        listener.onEncoderStopped(this);
        synchronized (this) {
            encode(true);
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    /** Queues one input (or the end of stream) and writes all output that is ready. */
    synchronized void encode(boolean eos) {
        // A frame that waited for the lock while stop() ran finds the codec gone.
        if (codec == null) {
            return;
        }
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            int size = eos ? 0 : fill(codec.getInputBuffer(in));
            codec.queueInputBuffer(in, 0, size, System.nanoTime() / 1000, eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
        while (true) {
            int out = codec.dequeueOutputBuffer(info, eos ? 10000 : 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = recorder.addTrack(codec.getOutputFormat());
            } else if (out >= 0) {
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    recorder.write(track, codec.getOutputBuffer(out), info);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!eos) {
                return;
            }
        }
    }
}

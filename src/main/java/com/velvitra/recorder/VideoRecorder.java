/*
 * Muxes the output of the encoders that register through their constructors into one MP4 in the
 * app's files directory, overwritten on each recording. start creates the muxer before the
 * encoders run, because each encoder's first format change calls addTrack on it. write drops
 * samples until every encoder has added its track.
 */
package com.velvitra.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Muxes its encoders' tracks into an MP4; the muxer starts once all tracks are in, earlier samples are dropped. */
public class VideoRecorder {

    private final List<Encoder> encoders = new ArrayList<>();
    private final File output = new File(VelviTraApp.getContext().getFilesDir(), "video.mp4");
    private MediaMuxer muxer;
    private int tracks;
    private boolean muxing;

    void add(Encoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (Encoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void start() throws IOException {
        muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        for (Encoder encoder : encoders) {
            encoder.start();
        }
    }

    public void stop() {
        // Encoders stop first, so their end-of-stream drain still reaches write while the muxer
        // runs.
        for (Encoder encoder : encoders) {
            encoder.stop();
        }
        synchronized (this) {
            if (muxing) {
                muxer.stop();
                muxing = false;
            }
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
        }
    }

    public void cancel() {
        stop();
        output.delete();
    }

    public String getOutputPath() {
        return output.getPath();
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        // With a video and an audio encoder, the second call brings tracks to 2 and starts the
        // muxer.
        if (++tracks == encoders.size()) {
            muxer.start();
            muxing = true;
        }
        return track;
    }

    synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxing) {
            muxer.writeSampleData(track, data, info);
        }
    }
}

/*
 * Encodes the view's rendered frames as H.264 at a fixed size. encodeFrame scales each frame to
 * width by height, copies its pixels into argb and then runs encode. That call's fill converts
 * argb to NV12 in the codec's input buffer.
 */
package com.velvitra.recorder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/** H.264 track of the view's rendered frames, converted to NV12. */
public class VideoEncoder extends Encoder {

    private final int width;
    private final int height;
    private final int[] argb;

    public VideoEncoder(VideoRecorder recorder, Listener listener, int width, int height) {
        super(recorder, listener);
        this.width = width;
        this.height = height;
        argb = new int[width * height];
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // Four bits per pixel per second: 720 by 1280 gives 3,686,400 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Holds the same lock as encode, so argb is not rewritten while fill reads it.
     */
    public synchronized void encodeFrame(Bitmap frame) {
        Bitmap.createScaledBitmap(frame, width, height, false).getPixels(argb, 0, width, 0, 0, width, height);
        encode(false);
    }

    @Override
    int fill(ByteBuffer input) {
        int size = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // BT.601 studio-range integers: white (255,255,255) gives Y 235 and U, V 128.
                int c = argb[y * width + x], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                input.put(y * width + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // One U,V pair per 2×2 block, interleaved after the Y plane: with width 4 and
                    // height 2 the size is 8, and pixel (2,0) puts U at 10 and V at 11.
                    int uv = size + y / 2 * width + x;
                    input.put(uv, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    input.put(uv + 1, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        // The Y plane plus half as many chroma bytes, 12 for 4 by 2; every byte is written by
        // index, so the count is taken from offset 0.
        return size * 3 / 2;
    }
}

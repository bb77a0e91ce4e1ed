/*
 * Robolectric tests that drive MainActivity's record button and check what reaches ShareActivity:
 * a long press records a video, while a tap or a short hold takes a photo on the next frame.
 * launch registers a fake camera and an AVC encoder before setup. feed pushes one preview frame
 * through the camera shadow and drains the CameraSession worker. shareIntent checks that the next
 * started activity is ShareActivity with a non-empty file at video_play_path.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.camera.bear.sticker.R;
import com.velvitra.camera.CameraSession;
import com.velvitra.sticker.view.CameraGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCaptureTest {
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private CameraGLSurfaceView view;

    @Before
    public void launch() {
        // Registers a camera under id 1 so that the activity has a camera to open.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // The default fake codec's 512-byte buffers cannot hold a 480x640 NV12 frame.
        int frame = 480 * 640 * 3 / 2;
        // A 480x640 NV12 frame is 460800 bytes (a full luma plane plus half as much chroma), and
        // this fake codec copies each input buffer to its output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        view = a.findViewById(R.id.face_camera_preview);
        // Lets 200 ms of posted startup work run.
        idle(200);
    }

    @After
    public void pause() {
        controller.pause();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Touches go through dispatchTouchEvent on the record view at (10,10), so its onTouchEvent
        // sees them as it would a user's.
        a.findViewById(R.id.record).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Hands the camera one frame and waits until the session's worker has processed it. */
    private void feed() throws InterruptedException {
        // Reaches the private fields cameraController and camera by reflection, so renaming either
        // field breaks this helper.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "cameraController"), "camera");
        // A blank 640x480 preview frame of the same 460800-byte size.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        CameraSession session = ReflectionHelpers.getField(a, "cameraSession");
        Looper worker = ((Handler) ReflectionHelpers.getField(session, "handler")).getLooper();
        // A helper thread idles the worker while this thread keeps running main-looper tasks every
        // 5 ms, so work the worker posts back to the main thread can finish in the meantime.
        Thread t = new Thread(() -> shadowOf(worker).idle());
        t.start();
        while (t.isAlive()) {
            idle(0);
            t.join(5);
        }
    }

    private Object encoder() {
        // Non-null only while a recording is running.
        return ReflectionHelpers.getField(view, "videoEncoder");
    }

    private Intent shareIntent() {
        // Consumes the started intent, so each call sees the next one.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
        // Photos use the same extra for their file path.
        assertTrue(new File(i.getStringExtra("video_play_path")).length() > 0);
        return i;
    }

    @Test
    public void longPressRecordsAVideoAndOpensTheShareScreen() {
        touch(MotionEvent.ACTION_DOWN);
        // Waiting out the long-press timeout fires the button's delayed start, so the encoder
        // exists.
        idle(ViewConfiguration.getLongPressTimeout());
        assertNotNull(encoder());
        // Draws one frame so the encoder has content to write.
        view.onDrawFrame(null);
        idle(900);
        touch(MotionEvent.ACTION_UP);
        // Releasing stops the recording and clears the encoder.
        assertNull(encoder());
        Intent i = shareIntent();
        // ext_from is 0 for a video here and 1 for the photos in the next test.
        assertEquals(0, i.getIntExtra("ext_from", -1));
    }

    @Test
    public void tapAndShortRecordingTakeAPhotoOnTheNextFrame() throws Exception {
        // -1 is a plain tap with no wait, and 300 is a hold 300 ms past the timeout, which records
        // briefly and still ends as a photo.
        for (int held : new int[]{-1, 300}) {
            touch(MotionEvent.ACTION_DOWN);
            if (held >= 0) {
                idle(ViewConfiguration.getLongPressTimeout() + held);
            }
            touch(MotionEvent.ACTION_UP);
            // Nothing opens on release, because the photo waits for the next frame.
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            // The photo needs both a camera frame handled by the session and a drawn frame before
            // ShareActivity starts.
            feed();
            view.onDrawFrame(null);
            assertEquals(1, shareIntent().getIntExtra("ext_from", -1));
        }
    }
}

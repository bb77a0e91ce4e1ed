/*
 * Runs MainActivity with two registered cameras and natively drawn graphics, and checks the camera
 * path end to end. Preview frames go through face detection to the face list and the sticker
 * overlay, and the ratio, switch, beauty, focus and filter controls act on the camera controller
 * and the preview view. Pausing is checked to release the camera. Frames are fed by hand through
 * the shadow camera's preview callback, while a helper thread drains the session's worker looper.
 */
package com.velvitra.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.bear.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.filter.effect.FilterEffect;
import com.velvitra.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void launch() {
        // Ids 0 and 1 get facing 0 and 1, the back and front constants, so the switch test can
        // tell which camera is open.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        idle(0);
    }

    @After
    public void pause() {
        // Lets ButterKnife's click debouncer, a static flag, turn itself on again for the next test.
        idle(0);
        controller.pause();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    private Camera camera() {
        return field(field(a, "cameraController"), "camera");
    }

    private View preview() {
        return a.findViewById(R.id.face_camera_preview);
    }

    /** Feeds a 640x480 NV21 frame, with a bright oval at x 150..250, y 250..350 when face is set, and waits for it. */
    private void feed(boolean face) throws InterruptedException {
        // NV21 is a full-size luma plane followed by half as much chroma: 307200 + 153600 = 460800
        // bytes, with the chroma left at zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Offsets from (200, 300); 2500 is a radius of 50, so the bright disc spans x 150..250
            // and y 250..350.
            int dx = i % 640 - 200, dy = i / 640 - 300;
            frame[i] = (byte) (face && dx * dx + dy * dy <= 2500 ? 220 : 60);
        }
        shadowOf(camera()).invokePreviewCallback(frame);
        // The session's worker draws the sticker through Glide, which needs the main looper served.
        Thread t = new Thread(() -> shadowOf(CameraSession.running.handler.getLooper()).idle());
        t.start();
        // Joining in 5 ms steps keeps the main looper served while the worker waits on it.
        while (t.isAlive()) {
            idle(0);
            t.join(5);
        }
    }

    private void swipe(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        preview().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        preview().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 110, 0));
    }

    @Test
    public void framesGiveTheFaceAndItsStickerAndPauseClosesTheCamera() throws Exception {
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        // The 640x480 frame is shown upright, so the preview width is the frame's height of 480.
        assertEquals(480, (int) field(a, "previewWidth"));
        ((HorizontalListView) a.findViewById(R.id.face_item_list)).performItemClick(1);
        feed(true);
        // Upright and not mirrored: preview x = 479 - frame y, preview y = frame x.
        FaceInfo[] faces = MainActivity.faceInfos;
        assertEquals(1, faces.length);
        // Traced: the disc centre (200, 300) gives preview x 479 - 300 = 179 and preview y 200.
        assertEquals(179, faces[0].mCenter_x);
        assertEquals(200, faces[0].mCenter_y);
        Bitmap cover = field(preview(), "faceCover");
        // Landmarks 4 and 5 are the nose tip, where the chosen sticker is drawn; (400, 600) is far
        // from the face and stays transparent.
        assertNotEquals(0, cover.getPixel(faces[0].landmarks[4], faces[0].landmarks[5]));
        assertEquals(0, cover.getPixel(400, 600));
        // The README's start: the screen as a person sees it, after the frames.
        View screen = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Without the disc no luma pixel rises above the image mean plus 40, so detection reports
        // no face.
        feed(false);
        assertEquals(0, MainActivity.faceInfos.length);
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void ratioButtonCyclesAndReopensAndSwitchChangesTheCamera() {
        CameraController c = field(a, "cameraController");
        // Each click moves to the next ratio in this order, and each change closes the old camera
        // and opens a new one that is previewing.
        for (AspectRatio ratio : new AspectRatio[]{AspectRatio.RATIO_4_3, AspectRatio.RATIO_1_1, AspectRatio.RATIO_16_9}) {
            Camera before = camera();
            a.findViewById(R.id.btn_aspect_ratio).performClick();
            // Advances the main looper 200 ms so any work the click posted or delayed has run.
            idle(200);
            assertEquals(ratio, c.getAspectRatio());
            assertTrue(shadowOf(before).isReleased());
            assertTrue(shadowOf(camera()).isPreviewing());
        }
        a.findViewById(R.id.camrea_switch).performClick();
        // The switch lands on id 0, the back camera, so the activity had opened id 1, the front
        // one, at launch.
        assertEquals(0, c.getCameraId());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void beautyButtonTurnsTheViewsBeautyAndIconOff() {
        ImageButton button = a.findViewById(R.id.btn_beauty);
        button.performClick();
        assertEquals(false, field(preview(), "beauty"));
        assertEquals(0xFFF5F5F5, ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(20, 2));
    }

    @Test
    public void orientationReachesTheTracker() {
        ((OrientationEventListener) field(a, "orientationListener")).onOrientationChanged(100);
        // A reading of 100 degrees reaches the tracker snapped to the right-angle step of 90.
        assertEquals(90, (int) field(field(a, "faceTracker"), "orientation"));
    }

    @Test
    public void touchShowsTheIndicatorAndFocusesThere() {
        // In 4:3 the preview starts below the top bar.
        a.findViewById(R.id.btn_aspect_ratio).performClick();
        idle(200);
        // Reports support for one focus area, so a focus area can be set and read back.
        shadowOf(camera().getParameters()).setMaxNumFocusAreas(1);
        long now = SystemClock.uptimeMillis();
        preview().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, preview().getHeight() / 2f, 0));
        idle(150);
        assertEquals(View.VISIBLE, a.findViewById(R.id.focus_iv).getVisibility());
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // Focus areas run from -1000 to 1000, so a tap at half the preview's height maps to the
        // centre, 0, on the camera's x axis.
        assertEquals(0, camera().getParameters().getFocusAreas().get(0).rect.centerX());
    }

    @Test
    public void filterTapAndSwipesSetTheViewsFilterAndTheListFollows() {
        ((HorizontalListView) a.findViewById(R.id.filter_list)).performItemClick(2);
        assertEquals(2, ((FilterEffect) field(preview(), "filter")).index);
        swipe(300, 20);
        // A right-to-left swipe moves to the next filter, 2 to 3; left-to-right moves back, so the
        // two swipes below take it from 3 to 1.
        assertEquals(3, ((FilterEffect) field(preview(), "filter")).index);
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.filter_list)).getChildAt(0);
        // Children of the first row are read by filter index, so the selected child follows the
        // current filter.
        assertTrue(row.getChildAt(3).isSelected());
        swipe(20, 300);
        swipe(20, 300);
        assertEquals(1, ((FilterEffect) field(preview(), "filter")).index);
        assertTrue(row.getChildAt(1).isSelected());
    }
}

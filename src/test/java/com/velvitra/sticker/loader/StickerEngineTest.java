package com.velvitra.sticker.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceInfo;
import com.bumptech.glide.Glide;
import com.camera.bear.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEngineTest {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private StickerEngine engine;

    /** Runs r off the main thread (Glide's get() needs that) while the main looper serves Glide. */
    public static void offMain(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(5);
        }
    }

    @Before
    public void launch() {
        ReflectionHelpers.setStaticField(StickerLoadManager.class, "instance", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ReflectionHelpers.callInstanceMethod(activity, "initStickerEngine");
        engine = ReflectionHelpers.getField(activity, "stickerEngine");
    }

    @After
    public void close() {
        controller.pause();
        Glide.tearDown();
    }

    // A face 100 wide (the configs' size): eyes at y 220, nose (160, 245), mouth (160, 270).
    private Bitmap draw() throws InterruptedException {
        FaceInfo f = new FaceInfo(100, 0, 160, 250, 1f);
        f.landmarks = new int[]{140, 220, 180, 220, 160, 245, 145, 270, 175, 270, 160, 270, 160, 300};
        final Bitmap out = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        offMain(() -> engine.updateFaces(new FaceInfo[]{f}, out, 320, 480, true));
        return out;
    }

    @Test
    public void bundledStickerAnimatesAtTheFaceAndATapOnItClearsIt() throws InterruptedException {
        HorizontalListView list = activity.findViewById(R.id.face_item_list);
        list.performItemClick(1);
        assertEquals("blink", engine.getStickerName());
        Bitmap out = draw();
        assertEquals(RED, out.getPixel(160, 245));
        assertEquals(0, out.getPixel(100, 245));
        // What the frame task does after each draw: the loader moves on to the next frame.
        StickerLoadManager.getInstance().preload(engine.getStickerKey());
        Handler loader = ReflectionHelpers.getField(StickerLoadManager.getInstance(), "handler");
        offMain(() -> shadowOf(loader.getLooper()).idle());
        assertEquals(GREEN, draw().getPixel(160, 245));

        list.performItemClick(1);
        assertEquals("none", engine.getStickerName());
        assertEquals(0, draw().getPixel(160, 245));
    }

    @Test
    public void themePackStickerLoadsFromThePacksAssets() throws InterruptedException {
        String pkg = "com.velvitra.theme.party";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        // The pack's assets are the app's own, so its stickers are the bundled folders.
        ShadowPackageManager.resources.put(pkg, RuntimeEnvironment.getApplication().getResources());
        activity.onThemeStickerSelected(null, new ThemeStickerEntity(pkg, "Party"));
        assertEquals("party", engine.getStickerName());
        Bitmap out = draw();
        assertEquals(0xFF7B1FA2, out.getPixel(160, 1)); // background ring over the frame
        assertEquals(0xFFFFD600, out.getPixel(160, 150)); // crown 70 above the eyes
        assertEquals(0xFF5D4037, out.getPixel(160, 258)); // mustache 12 above the mouth
    }
}

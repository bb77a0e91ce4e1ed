/*
 * Checks sticker drawing from config to pixels: bundled and theme-pack stickers drawn by the
 * engine onto a fixed face, config loading that rejects incomplete files, frame counting and
 * cycling in the load manager, and the image loader's cache. The tests install their own
 * StickerLoadManager as the singleton so they can drive its frames directly. Calls that reach
 * Glide run on a helper thread while the main looper is served, and Glide is torn down after each
 * test. Pack stickers come from a registered package whose resources are the app's own.
 */
package com.velvitra.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceInfo;
import com.bumptech.glide.Glide;
import com.camera.bear.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.sticker.loader.StickerEngine;
import com.velvitra.sticker.loader.StickerLoadManager;
import com.velvitra.sticker.model.StickerConfig;
import com.velvitra.sticker.model.StickerItem;
import com.velvitra.view.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String dir = app.getFilesDir().getPath();
    /**
     * Made through the private constructor and stored in the static instance field in launch, so
     * the test holds the loader that field serves.
     */
    private final StickerLoadManager loader = ReflectionHelpers.callConstructor(StickerLoadManager.class);
    private MainActivity activity;
    private StickerEngine engine;

    private void launch() {
        ReflectionHelpers.setStaticField(StickerLoadManager.class, "instance", loader);
        // Paused right after setup, and the engine is then created by hand through
        // initStickerEngine.
        activity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        ReflectionHelpers.callInstanceMethod(activity, "initStickerEngine");
        engine = ReflectionHelpers.getField(activity, "stickerEngine");
    }

    @After
    public void tearDown() {
        // Glide is a singleton, and tearing it down keeps one test's caches from reaching the
        // next.
        Glide.tearDown();
    }

    // Glide's get() must run off the main thread, and the main looper must serve it meanwhile.
    private static void offMain(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(5);
        }
    }

    // A face 100 wide (the configs' size): eyes at y 220, nose (160, 245), mouth (160, 270).
    private Bitmap draw() throws InterruptedException {
        FaceInfo f = new FaceInfo(100, 0, 160, 250, 1f);
        // Pairs follow FaceInfo's order, ending with the mouth centre (160, 270) and the chin
        // (160, 300).
        f.landmarks = new int[]{140, 220, 180, 220, 160, 245, 145, 270, 175, 270, 160, 270, 160, 300};
        Bitmap out = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        offMain(() -> engine.updateFaces(new FaceInfo[]{f}, out, 320, 480, true));
        return out;
    }

    private String installPack(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The pack's assets are the app's own, so its stickers are the bundled folders.
        ShadowPackageManager.resources.put(pkg, app.getResources());
        return pkg;
    }

    private void write(String path, String text) throws Exception {
        // Creates the folder first, since Files.write does not create parent directories.
        new File(dir, path).getParentFile().mkdirs();
        Files.write(new File(dir, path).toPath(), text.getBytes());
    }

    @Test
    public void bundledStickerAnimatesAtTheFaceAndATapOnItClearsIt() throws InterruptedException {
        launch();
        HorizontalListView list = activity.findViewById(R.id.face_item_list);
        list.performItemClick(1);
        assertEquals("blink", engine.getStickerName());
        Bitmap out = draw();
        // Frame 0 is red at the nose, and nothing is drawn 60 pixels to its left.
        assertEquals(0xFFFF0000, out.getPixel(160, 245));
        assertEquals(0, out.getPixel(100, 245));
        // As the frame task does after each draw: the loader moves on to the next frame.
        loader.preload(engine.getStickerKey());
        Handler thread = ReflectionHelpers.getField(loader, "handler");
        offMain(() -> shadowOf(thread.getLooper()).idle());
        assertEquals(0xFF00FF00, draw().getPixel(160, 245));

        // Tapping the selected item again clears it to none.
        list.performItemClick(1);
        assertEquals("none", engine.getStickerName());
        assertEquals(0, draw().getPixel(160, 245));
    }

    @Test
    public void themePackStickerLoadsFromThePacksAssets() throws InterruptedException {
        launch();
        activity.onThemeStickerSelected(null, new ThemeStickerEntity(installPack("com.velvitra.theme.party"), "Party"));
        Bitmap out = draw();
        assertEquals(0xFF7B1FA2, out.getPixel(160, 1)); // background ring over the frame
        assertEquals(0xFFFFD600, out.getPixel(160, 150)); // crown 70 above the eyes
        assertEquals(0xFF5D4037, out.getPixel(160, 258)); // mustache 12 above the mouth
    }

    @Test
    public void configIsNullWhenMissingOrIncomplete() throws Exception {
        // An empty or unknown name, or an absent pack, yields null rather than an error.
        assertNull(StickerConfig.load("", "nothing", true));
        assertNull(StickerConfig.load("com.velvitra.theme.absent", "blink", true));
        write("a/config.txt", "{size: 100, itemList: []}");
        write("b/config.txt", "{itemList: [{type: 'nose'}]}");
        write("c/config.txt", "{size: 100, itemList: [{src: 'n.png'}]}");
        // Folder a has no items, b has no size, and c's item has no type; each one, read from dir
        // with false, gives null just like a missing folder.
        for (String name : new String[]{"nothing", "a", "b", "c"}) assertNull(name, StickerConfig.load(dir, name, false));
    }

    @Test
    public void loaderCountsAndCyclesTheFramesOfADownloadedSticker() throws Exception {
        // The %d in src is filled with the frame number, so the files are nose_0.png, nose_1.png
        // and so on.
        write("blink/config.txt", "{size: 100, itemList: [{type: 'nose', src: 'nose_%d.png'}]}");
        for (int i = 0; i < 3; i++) Files.copy(app.getAssets().open("blink/nose_" + i + ".png"), new File(dir, "blink/nose_" + i + ".png").toPath());
        StickerConfig config = StickerConfig.load(dir, "blink", false);
        StickerItem nose = config.getNose();
        // The loader learns the sticker's items here, and loadBitmap then serves them frame by
        // frame.
        loader.setConfig(Collections.<StickerItemSource>singletonList(nose), config);
        int[] seen = new int[5];
        offMain(() -> {
            // Each call advances the frame: with 3 frames, the five calls give frames 0, 1, 2, 0
            // and 1.
            for (int i = 0; i < 5; i++) seen[i] = loader.loadBitmap(nose, dir).getPixel(16, 16);
        });
        // red, green, blue; frame 3 is missing, so the count is 3 and it starts again
        int r = 0xFFFF0000, g = 0xFF00FF00, b = 0xFF0000FF;
        assertEquals(Arrays.toString(new int[]{r, g, b, r, g}), Arrays.toString(seen));
        Map<String, Integer> counts = ReflectionHelpers.getField(loader, "frameCounts");
        // The frame count is keyed by the item's id.
        assertEquals(3, (int) counts.get(nose.getId()));
    }

    @Test
    public void packImagesAreCachedUntilCleared() {
        String pkg = installPack("com.velvitra.theme.cache");
        ImageLoader images = ImageLoader.getInstance(app);
        // The loader is a shared singleton, so it is cleared first to drop bitmaps left by other
        // tests.
        images.clear();
        Bitmap first = images.loadBitmap(pkg, "blink/nose_0.png", true);
        assertSame(first, images.loadBitmap(pkg, "blink/nose_0.png", true));
        images.clear();
        // After clear, the same path decodes into a new bitmap.
        assertNotSame(first, images.loadBitmap(pkg, "blink/nose_0.png", true));
    }
}

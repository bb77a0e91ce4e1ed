package com.velvitra.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.sticker.loader.StickerEngineTest;
import com.velvitra.sticker.loader.StickerLoadManager;
import com.velvitra.sticker.model.StickerConfig;
import com.velvitra.sticker.model.StickerItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = app.getFilesDir();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private void write(String path, String text) throws IOException {
        new File(dir, path).getParentFile().mkdirs();
        Files.write(new File(dir, path).toPath(), text.getBytes());
    }

    @Test
    public void configLoadGivesNullWhenTheConfigIsMissingOrIncomplete() throws IOException {
        assertNull(StickerConfig.load("", "nothing", true));
        assertNull(StickerConfig.load("com.velvitra.theme.absent", "blink", true));
        assertNull(StickerConfig.load(dir.getPath(), "nothing", false));
        write("a/config.txt", "{size: 100, itemList: []}");
        write("b/config.txt", "{itemList: [{type: 'nose', src: 'n.png'}]}");
        write("c/config.txt", "{size: 100, itemList: [{src: 'n.png'}]}");
        for (String name : new String[]{"a", "b", "c"}) assertNull(name, StickerConfig.load(dir.getPath(), name, false));
    }

    @Test
    public void loaderCountsTheFramesOfADownloadedStickerAndCycles() throws Exception {
        new File(dir, "blink").mkdirs();
        for (int i = 0; i < 3; i++) {
            try (InputStream in = app.getAssets().open("blink/nose_" + i + ".png")) {
                Files.copy(in, new File(dir, "blink/nose_" + i + ".png").toPath());
            }
        }
        write("blink/config.txt", "{size: 100, itemList: [{type: 'nose', src: 'nose_%d.png'}]}");
        StickerConfig config = StickerConfig.load(dir.getPath(), "blink", false);
        StickerItem nose = config.getNose();
        StickerLoadManager loader = StickerLoadManager.getInstance();
        loader.clearCache();
        loader.setConfig(Collections.<StickerItemSource>singletonList(nose), config);
        int[] seen = new int[5];
        StickerEngineTest.offMain(() -> {
            for (int i = 0; i < seen.length; i++) seen[i] = loader.loadBitmap(nose, dir.getPath()).getPixel(16, 16);
        });
        // red, green, blue; frame 3 is missing, so the count is 3 and it starts again
        int r = 0xFFFF0000, g = 0xFF00FF00, b = 0xFF0000FF;
        assertEquals(java.util.Arrays.toString(new int[]{r, g, b, r, g}), java.util.Arrays.toString(seen));
        Map<String, Integer> counts = ReflectionHelpers.getField(loader, "frameCounts");
        assertEquals(3, (int) counts.get(nose.getId()));
    }

    @Test
    public void packImagesAreCachedUntilCleared() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.velvitra.theme.cache";
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(info.packageName, app.getResources());
        ImageLoader loader = ImageLoader.getInstance(app);
        loader.clear();
        Bitmap first = loader.loadBitmap(info.packageName, "blink/nose_0.png", true);
        assertSame(first, loader.loadBitmap(info.packageName, "blink/nose_0.png", true));
        loader.clear();
        assertNotSame(first, loader.loadBitmap(info.packageName, "blink/nose_0.png", true));
        assertNull(loader.loadBitmap("com.velvitra.theme.absent", "blink/nose_0.png", true));
    }
}

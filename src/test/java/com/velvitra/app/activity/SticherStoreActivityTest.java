/*
 * Drives the sticker store against StubServer: it waits for the category list to load, downloads
 * the first sticker, then opens MainActivity in lite mode to check that the sticker reaches the
 * bottom list, the panel and the engine. A second test points the client at a stopped server and
 * checks that the cached list survives the failed fetch. The await helper bridges the client's
 * background threads and Robolectric's paused main looper.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.camera.bear.sticker.R;
import com.velvitra.app.TestApps;
import com.velvitra.app.adapter.StickerAdapter;
import com.velvitra.network.client.StubServer;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.sticker.loader.StickerEngine;
import com.velvitra.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SticherStoreActivityTest {
    // Lets the client's threads finish and delivers their results on the main looper.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; it does not fail on timeout, so the
        // assertion after it reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static GridView page(ViewPager vp) {
        // Builds page 0 of the pager into a throwaway parent, so its grid and adapter can be read
        // directly.
        return (GridView) vp.getAdapter().instantiateItem(new FrameLayout(vp.getContext()), 0);
    }

    @Test
    public void downloadedStickerShowsAndAppliesInTheLitePanel() throws Exception {
        StubServer.start();
        ViewPager vp = Robolectric.buildActivity(SticherStoreActivity.class).setup().get().findViewById(R.id.vp_store_category);
        await(() -> vp.getAdapter() != null);
        // The whole of the stub list.json, read as UTF-8, is what gets cached under
        // key_sticker_category.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/list.json")), "UTF-8"),
                Prefs.getPref("key_sticker_category", ""));
        GridView store = page(vp);
        StickerDetailEntity halo = (StickerDetailEntity) store.getAdapter().getItem(0);
        store.performItemClick(null, 0, 0);
        // Status is 1 right after the tap, then 3 once the download has been served and handled.
        assertEquals(1, halo.getDownStatus());
        await(() -> halo.getDownStatus() == 3);
        assertEquals(3, halo.getDownStatus());

        TestApps.setLite(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        List<StickerAdapter.Item> bottom = ReflectionHelpers.getField(main, "stickerItems");
        assertEquals("halo", bottom.get(0).name);
        GridView panel = page(main.vpCategory);
        assertEquals("halo", ((StickerDetailEntity) panel.getAdapter().getItem(0)).getN());
        ReflectionHelpers.callInstanceMethod(main, "initStickerEngine");
        StickerEngine engine = ReflectionHelpers.getField(main, "stickerEngine");
        // Starting with no sticker makes the tap apply halo rather than act on one already set.
        engine.clearSticker();
        panel.performItemClick(null, 0, 0);
        assertEquals("halo", engine.getStickerName());
        assertNotNull(ReflectionHelpers.getField(engine, "config"));
        c.pause();
    }

    @Test
    public void failedFetchKeepsTheCachedList() throws Exception {
        // Starting then stopping the server leaves baseUrl pointing at a port nothing listens on,
        // so the fetch fails.
        StubServer.start().stop(0);
        Prefs.putPref("key_sticker_category", "[]");
        Robolectric.buildActivity(SticherStoreActivity.class).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.store_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", Prefs.getPref("key_sticker_category", ""));
    }
}

/*
 * Launches MainActivity under Robolectric and checks it from outside, through its views, reflected
 * fields and Glide's singleton. The first test covers the default setup and runs the whole
 * lifecycle down to destroy. The second turns lite mode on before the build, then checks that the
 * back button appears and that tapping it finishes the screen.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.camera.bear.sticker.R;
import com.velvitra.app.TestApps;
import com.velvitra.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensWithItsViewsBoundAndListsFilled() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Read by reflection, so renaming the field breaks the test even when the layout is
        // unchanged.
        HorizontalListView list = ReflectionHelpers.getField(a, "mStickerListView");
        assertEquals(a.findViewById(R.id.face_item_list), list);
        assertEquals(View.GONE, a.findViewById(R.id.btnBack).getVisibility());
        // One list entry is expected for each name in the sticker_name array.
        assertEquals(a.getResources().getStringArray(R.array.sticker_name).length,
                list.getAdapter().getCount());
        // The Glide module's memory cache option (an eighth of the heap, halved) reaches Glide.
        MemoryCache cache = ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()), "memoryCache");
        // The cast applies to maxMemory before the divisions; with a 512 MiB heap the expected
        // size is 512 / 8 / 2 = 32 MiB.
        assertEquals((int) Runtime.getRuntime().maxMemory() / 8 / 2, cache.getMaxSize());
        c.pause().stop().destroy();
        assertTrue(a.isDestroyed());
    }

    @Test
    public void liteBackButtonShowsAndClosesTheScreen() throws Exception {
        // Must come before buildActivity, because the check below expects the button visible right
        // after setup.
        TestApps.setLite(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View back = a.findViewById(R.id.btnBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // Runs anything the click posted to the main looper before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}

/*
 * Robolectric tests of MainActivity's sticker-category panel and theme-pack page, the version
 * filter on stickers, the More dialog, the first-launch toast and the selection marks of the
 * bottom lists. launch sets pref_teach_tip and adds a camera before setup, and install adds a fake
 * installed package. item, page and names read a child of a HorizontalListView, a fresh view of a
 * ViewPager page, and the names of the stickers on a page.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.camera.bear.sticker.R;
import com.velvitra.app.TestApps;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.sticker.loader.StickerEngine;
import com.velvitra.utils.Prefs;
import com.velvitra.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPanelsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity launch() {
        // Not 0, so no teach-tip Timer starts.
        Prefs.putPref("pref_teach_tip", Integer.valueOf(1));
        // Registers camera id 1 before setup so that the activity has a camera.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Runs what the activity posted during startup.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Only packageName is set, which is what the prefix scan and the installed-package checks
        // look at.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static View item(MainActivity a, int list, int i) {
        // Child 0 of a HorizontalListView is its row, and the item is child i of that row.
        return ((ViewGroup) ((HorizontalListView) a.findViewById(list)).getChildAt(0)).getChildAt(i);
    }

    // A fresh view of page i.
    private static View page(MainActivity a, int i) {
        ViewPager vp = a.findViewById(R.id.vp_sticker_category);
        // The adapter builds the page into a throwaway FrameLayout rather than into the pager.
        return (View) vp.getAdapter().instantiateItem(new FrameLayout(a), i);
    }

    private static String names(MainActivity a, int i) {
        Adapter cells = ((GridView) page(a, i)).getAdapter();
        StringBuilder s = new StringBuilder();
        // A sticker without a name appends as the text "null", and the names are joined by single
        // spaces.
        for (int j = 0; j < cells.getCount(); j++) s.append(((StickerDetailEntity) cells.getItem(j)).getN()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void litePanel() throws Exception {
        TestApps.setLite(true);
        // The name carries the theme prefix, so the pack scan finds this package.
        install("com.velvitra.theme.fun");
        // The pack's assets are the app's own.
        ShadowPackageManager.resources.put("com.velvitra.theme.fun", app.getResources());
        MainActivity a = launch();
        View panel = a.findViewById(R.id.layout_main_sticker_category);
        // In lite mode the category icon shows the panel.
        a.findViewById(R.id.iv_sticker_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isShown());
        // The installed and the pkg-less type-2 entries are gone, so are retro and mask (versions); the pack is last.
        ViewPager vp = a.findViewById(R.id.vp_sticker_category);
        assertEquals(4, vp.getAdapter().getCount());
        // The first sticker on page 0 has no name, so it prints as null.
        assertEquals("null bunny crown", names(a, 0));
        assertEquals("hat", names(a, 1));

        HorizontalListView tabs = a.findViewById(R.id.hlv_sticker_category);
        // Tab 2 moves the pager to page 2.
        tabs.performItemClick(2);
        assertEquals(2, vp.getCurrentItem());
        // Moving the pager marks the matching tab and clears the previous one, so the selection
        // follows the pager in both directions.
        vp.setCurrentItem(3);
        assertTrue(item(a, R.id.hlv_sticker_category, 3).isSelected());
        assertFalse(item(a, R.id.hlv_sticker_category, 2).isSelected());

        GridView theme = (GridView) page(a, 3);
        // Tapping the first cell of the theme page loads that sticker from the pack into the
        // engine.
        theme.performItemClick(null, 0, 0);
        ThemeStickerEntity picked = (ThemeStickerEntity) theme.getAdapter().getItem(0);
        // The engine is the activity's private stickerEngine, reached by reflection.
        StickerEngine engine = ReflectionHelpers.getField(a, "stickerEngine");
        assertEquals("com.velvitra.theme.fun", engine.getPackageName());
        assertEquals(picked.getStickerName(), engine.getStickerName());

        // A down touch at (10,1), dispatched to the activity itself, closes the panel.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
        assertFalse(panel.isShown());
    }

    @Test
    public void versionRanges() throws Exception {
        TestApps.setLite(true);
        // The app's versionCode is 1; "k" entries stay, "d" entries go.
        Prefs.putPref("key_sticker_category", "[{t:1,d:[{n:k0},{n:d1,v:',0'},{n:k2,v:',1'},{n:d3,v:'2,'},{n:k4,v:'1,'},"
                + "{n:d5,v:'2,3'},{n:d6,v:'0,0'},{n:k7,v:'0,2'},{n:k8,v:'1,1'},{n:k9,v:'a,b'}]},{t:2,pkg:p}]");
        MainActivity a = launch();
        // Each v is min,max inclusive with an empty side left open: at version 1, ",1", "1," and
        // "1,1" keep their entry, ",0", "2," and "0,0" drop it, and "a,b" keeps it just as a
        // missing v does.
        assertEquals("k0 k2 k4 k7 k8 k9", names(a, 0));
        // A type-2 page whose pack is not installed opens the market.
        ((ViewPager) a.findViewById(R.id.vp_sticker_category)).setCurrentItem(1);
        // The market link carries that page's pkg value p.
        assertEquals("market://details?id=p", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreOpensTheGuideDialogOrTheMainPackDialog() {
        // Without the main pack installed, the icon opens a dialog whose imgbtn_gotogp button goes
        // to the main pack's store page.
        MainActivity a = launch();
        a.findViewById(R.id.iv_sticker_category).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbtn_gotogp).performClick();
        assertEquals("market://details?id=com.camera.snapfliter", shadowOf(app).getNextStartedActivity().getDataString());

        // With the main pack installed, an AlertDialog appears instead, and its positive button
        // still opens the main pack's store page.
        install("com.camera.snapfliter");
        a = launch();
        a.findViewById(R.id.iv_sticker_category).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.camera.snapfliter", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void longPressToastOnFirstLaunchOnly() {
        // The first launch shows the long-press tip; the second launch shows no toast, because the
        // preferences persist within one test.
        launch();
        assertEquals(app.getString(R.string.long_press_record_tip), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        launch();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomListsMarkTheirSelection() {
        MainActivity a = launch();
        HorizontalListView stickers = a.findViewById(R.id.face_item_list);
        // Tapping the same sticker twice selects it and then clears the mark.
        stickers.performItemClick(1);
        assertTrue(item(a, R.id.face_item_list, 1).isSelected());
        stickers.performItemClick(1);
        assertFalse(item(a, R.id.face_item_list, 1).isSelected());

        // The first filter starts selected, and picking another one moves the mark.
        assertTrue(item(a, R.id.filter_list, 0).isSelected());
        ((HorizontalListView) a.findViewById(R.id.filter_list)).performItemClick(2);
        assertTrue(item(a, R.id.filter_list, 2).isSelected());
        assertFalse(item(a, R.id.filter_list, 0).isSelected());
    }
}

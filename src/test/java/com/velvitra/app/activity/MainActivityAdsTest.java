/*
 * Robolectric tests of MainActivity's home ad entry, the watermark ad dialog shown on return from
 * ShareActivity, and the teach-tip dialog. launch records each controller so that pauseAll can
 * pause it after the test. back simulates one trip to ShareActivity that returns with a boolean
 * result extra. shown counts dialogs for one activity, and pref reads the integer counters the
 * activity stores in the default SharedPreferences.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.camera.bear.sticker.R;
import com.velvitra.ad.core.AdError;
import com.velvitra.utils.Prefs;
import com.velvitra.view.TeachTipDialog;
import com.velvitra.watermark.WatermarkTaskDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    /**
     * Every controller goes in here, including the one built by hand, so that pauseAll reaches it.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    private ActivityController<MainActivity> launch() {
        // setup runs create, start, postCreate, resume and visible in that order.
        launched.add(Robolectric.buildActivity(MainActivity.class).setup());
        return launched.get(launched.size() - 1);
    }

    // Pausing cancels the teach-tip Timer, which would otherwise post into later tests.
    @After
    public void pauseAll() {
        for (ActivityController<MainActivity> c : launched) c.pause();
    }

    private static int shown(MainActivity a, Class<?> type) {
        int n = 0;
        // getShownDialogs covers every activity, so a dialog counts only when the base of its
        // wrapped context is a.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && ((ContextWrapper) d.getContext()).getBaseContext() == a) n++;
        }
        return n;
    }

    private static int pref(String key) {
        // Integer.valueOf selects the getInt overload, and a missing key reads as 0.
        return Prefs.getPref(key, Integer.valueOf(0));
    }

    // One trip to the share screen and back with its result.
    private static MainActivity back(ActivityController<MainActivity> c, boolean result) {
        Intent share = new Intent(c.get(), ShareActivity.class);
        c.get().startActivityForResult(share, 1000);
        // The activity is paused while away and gets the result before resuming, the same order a
        // returning activity sees.
        c.pause();
        shadowOf(c.get()).receiveResult(share, 1001, new Intent().putExtra("result", result));
        c.resume();
        // Runs what the result and the resume posted, so any dialog they show exists before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void homeAdEntryOpensTheWatermarkDialogLogsClicksAndHidesOnError() {
        MainActivity a = launch().get();
        View btn = a.findViewById(R.id.btn_ad);
        // The entry is visible before any ad error has arrived.
        assertEquals(View.VISIBLE, btn.getVisibility());
        btn.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof WatermarkTaskDialog && d.isShowing());
        // Tapping the ad's name logs an Analytics event, and only the last log line under that tag
        // is checked.
        d.findViewById(R.id.tv_watermark_ad).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("Action_Ad_HomeIntersti_Click"));
        // The activity's own homeInterstitialAd object is fetched by reflection so that the error
        // is reported for that ad, and the error hides the entry.
        a.onAdError(ReflectionHelpers.getField(a, "homeInterstitialAd"), new AdError("no fill"));
        assertEquals(View.GONE, btn.getVisibility());
    }

    @Test
    public void resultBackShowsTheAdOnceIn20Minutes() {
        // Taken before launch, so any time stored during the test is at least this value.
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> c = launch();
        // The first return shows the dialog once, sets the count to 1 and stores the time.
        MainActivity a = back(c, true);
        assertEquals(1, shown(a, WatermarkTaskDialog.class));
        assertEquals(1, pref("pref_result_quit_ad_count"));
        assertTrue(Prefs.getPref("pref_result_quit_ad_time", 0L) >= before);
        // A second return right away falls inside the 20-minute window, so a still has only one
        // dialog.
        back(c, true);
        assertEquals(1, shown(a, WatermarkTaskDialog.class));
    }

    @Test
    public void threeResultBackAdsADay() {
        // Three ads already shown an hour (3600000 ms) ago hit the daily cap: no dialog appears
        // and the count stays 3.
        Prefs.putPref("pref_result_quit_ad_count", Integer.valueOf(3));
        Prefs.putPref("pref_result_quit_ad_time", System.currentTimeMillis() - 3600000L);
        MainActivity a = back(launch(), true);
        assertEquals(0, shown(a, WatermarkTaskDialog.class));
        assertEquals(3, pref("pref_result_quit_ad_count"));
        // A day later the count starts over.
        Prefs.putPref("pref_result_quit_ad_time", System.currentTimeMillis() - 90000000L);
        // 90000000 ms is 25 hours, more than a day ago, so the count starts over and this return
        // shows the ad with a count of 1.
        a = back(launch(), true);
        assertEquals(1, shown(a, WatermarkTaskDialog.class));
        assertEquals(1, pref("pref_result_quit_ad_count"));
    }

    @Test
    public void teachTipTenSecondsAfterResume() throws InterruptedException {
        // Built by hand rather than with setup, so that start is read just before resume, where
        // the tip's delay begins.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        launched.add(c);
        long start = System.currentTimeMillis();
        MainActivity a = c.resume().visible().get();
        // The Timer waits in real time on its own thread, then posts to the paused main looper.
        while (shown(a, TeachTipDialog.class) == 0 && System.currentTimeMillis() - start < 20000) {
            // Polls for up to 20 s of real time, idling the main looper every 100 ms to run what
            // the Timer posted.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shown(a, TeachTipDialog.class));
        // At least 10000 ms passed, so the tip did not come early.
        assertTrue(System.currentTimeMillis() - start >= 10000);
        // Showing the dialog stored step 1.
        assertEquals(1, pref("pref_teach_tip"));
    }

    @Test
    public void teachTipAfterThreeFailedResultsOnce() {
        ActivityController<MainActivity> c = launch();
        // The first two false results show no tip.
        MainActivity a = back(c, false);
        back(c, false);
        assertEquals(0, shown(a, TeachTipDialog.class));
        back(c, false);
        assertEquals(1, shown(a, TeachTipDialog.class));
        // The third false result showed the tip; a success followed by three more failures must
        // not show a second one.
        back(c, true);
        for (int i = 0; i < 3; i++) back(c, false);
        assertEquals(1, shown(a, TeachTipDialog.class));
    }

    @Test
    public void teachTipPrefCycle() {
        // Each launch advances the stored step: 1 becomes 2, then 2 becomes 0.
        Prefs.putPref("pref_teach_tip", Integer.valueOf(1));
        launch();
        assertEquals(2, pref("pref_teach_tip"));
        launch();
        assertEquals(0, pref("pref_teach_tip"));
    }
}

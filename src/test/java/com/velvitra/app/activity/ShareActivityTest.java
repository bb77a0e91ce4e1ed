/*
 * Opens ShareActivity on a fixed video path and checks the result it returns. Sending through the
 * share button starts a chooser for an mp4. Leaving with the back button finishes with code 1001
 * and a result flag that is true only if sharing happened first.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.camera.bear.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private ShareActivity open() {
        Intent intent = new Intent().putExtra("video_play_path", "/x/video.mp4").putExtra("ext_from", 0);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * The extra's default is the opposite of the expected value, so a missing result extra fails
     * instead of passing by default.
     */
    private static void assertResult(ShareActivity a, boolean shared) {
        ShadowActivity s = shadowOf(a);
        assertEquals(true, a.isFinishing());
        assertEquals(1001, s.getResultCode());
        assertEquals(shared, s.getResultIntent().getBooleanExtra("result", !shared));
    }

    @Test
    public void shareOpensChooserAndThenBackReturnsTrue() {
        ShareActivity a = open();
        a.findViewById(R.id.share_send).performClick();
        // The chooser is taken from the shadow's queue of started activities, and the wrapped send
        // intent travels as its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        a.findViewById(R.id.share_back).performClick();
        assertResult(a, true);
    }

    @Test
    public void backWithoutSharingReturnsFalse() {
        ShareActivity a = open();
        a.findViewById(R.id.share_back).performClick();
        assertResult(a, false);
    }
}

/*
 * A tap reports onTakePhoto. A hold past the system long-press timeout starts recording and shows
 * record_on, and a later release or cancel reports onRecordFinish with the milliseconds since
 * recording began. recordStart doubles as the recording flag: it is positive while recording and
 * set back to 0 when recording finishes.
 */
package com.velvitra.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.camera.bear.sticker.R;

/** Round record button, red while recording. */
public class RecordButton2 extends ImageView {

    private RecordView.RecordListener listener;
    private long recordStart;

    private final Runnable longPress = () -> {
        recordStart = SystemClock.uptimeMillis();
        setImageResource(R.drawable.record_on);
        listener.onRecordStart();
    };

    public RecordButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.record_idle);
    }

    /**
     * This must be called before any touch, because the callbacks call the listener without a null
     * check.
     */
    public void setListener(RecordView.RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN only schedules the start, and a lift before the timeout cancels it, so
            // no recording begins.
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPress);
            // Only longPress sets recordStart, so a positive value means recording actually began.
            if (recordStart > 0) {
                setImageResource(R.drawable.record_idle);
                // A start at 5000 ms of uptime and a release at 5900 ms report 900.
                listener.onRecordFinish((int) (SystemClock.uptimeMillis() - recordStart));
                recordStart = 0;
            } else if (action == MotionEvent.ACTION_UP) {
                listener.onTakePhoto();
            }
        }
        // Returning true for every action keeps the gesture's later events coming to this view.
        return true;
    }
}

/*
 * A dialog without a title that shows an ad's name in tv_watermark_ad and sends taps there to
 * ad.click; its close button dismisses it. The cancelable argument decides whether back presses
 * and outside taps can close it.
 */
package com.velvitra.watermark;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.camera.bear.sticker.R;
import com.velvitra.ad.core.Ad;

/**
 * Shows an ad's name; the close button dismisses it.
 */
public class WatermarkTaskDialog extends Dialog {

    public WatermarkTaskDialog(Activity activity, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_watermark_task);
        setCancelable(cancelable);
        findViewById(R.id.btn_watermark_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call this after construction, since the views come from setContentView; a second call
     * replaces both the text and the click target.
     */
    public void setAd(final Ad ad) {
        TextView view = findViewById(R.id.tv_watermark_ad);
        view.setText(ad.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.click();
            }
        });
    }
}

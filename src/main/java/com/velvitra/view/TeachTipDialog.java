package com.velvitra.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.camera.bear.sticker.R;
import com.velvitra.utils.Prefs;

/**
 * Tells how to use the stickers. Showing it stores 1 in pref_teach_tip, the step of the cycle
 * that MainActivity.initTeachTip reads.
 */
public class TeachTipDialog extends Dialog {

    public TeachTipDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_teach_tip);
        findViewById(R.id.btn_teach_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Prefs.putPref("pref_teach_tip", Integer.valueOf(1));
    }
}

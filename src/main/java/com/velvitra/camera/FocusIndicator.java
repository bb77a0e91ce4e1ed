/*
 * Shows a view centred on a tapped point and hides it one second after the last call.
 */
package com.velvitra.camera;

import android.view.View;

public class FocusIndicator {
    private final View view;
    private final Runnable hide;

    public FocusIndicator(View view) {
        this.view = view;
        hide = () -> view.setVisibility(View.INVISIBLE);
    }

    public void showAt(float x, float y) {
        view.setX(x - view.getWidth() / 2f);
        view.setY(y - view.getHeight() / 2f);
        view.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the one-second timer on a repeated tap.
        view.removeCallbacks(hide);
        view.postDelayed(hide, 1000);
    }
}

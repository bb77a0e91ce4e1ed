// Stand-in for the maker's ad service: no network, show() reports the ad as loaded at once.
package com.velvitra.ad.core;

public class Ad {
    private final String name;
    private AdListener listener;

    Ad(String name) {
        this.name = name;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onAdLoaded(this);
    }

    /** The user tapped the ad. */
    public void click() {
        listener.onAdClicked(this);
    }

    public void destroy() {
        listener = null;
    }

    public String getName() {
        return name;
    }
}

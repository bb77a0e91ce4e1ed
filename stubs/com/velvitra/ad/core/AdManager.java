// Stand-in for the maker's ad service: hands out ads by placement id.
package com.velvitra.ad.core;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public Ad loadAd(int placementId) {
        return new Ad("Ad " + placementId);
    }
}

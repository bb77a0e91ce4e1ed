// Stand-in for the maker's ad service: callbacks of an Ad.
package com.velvitra.ad.core;

public interface AdListener {
    void onAdError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}

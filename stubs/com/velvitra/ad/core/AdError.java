// Stand-in for the maker's ad service: the error an ad reports to its listener.
package com.velvitra.ad.core;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

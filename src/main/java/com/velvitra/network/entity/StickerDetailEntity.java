/*
 * Describes one downloadable sticker. Its download status comes from the sticker folder once the
 * files are there, and otherwise from a transient field that the caller sets.
 */
package com.velvitra.network.entity;

import com.velvitra.utils.FileUtils;

import java.io.File;

public class StickerDetailEntity {
    private String n;
    /** Version range "min,max"; either side may be empty. */
    private String v;
    private String ic;
    private String u;
    private boolean none;
    private transient int downStatus;

    public boolean isNone() { return none; }

    public String getN() { return n; }

    public String getV() { return v; }

    public String getIc() { return ic; }

    public String getU() { return u; }

    /** 3 once downloaded, else 0 none, 1 downloading, 2 failed. */
    public int getDownStatus() {
        // A config.txt in the sticker's own folder counts as downloaded and overrides any status
        // that was set.
        return new File(FileUtils.getStickerFolder(), n + "/config.txt").exists() ? 3 : downStatus;
    }

    public void setDownStatus(int downStatus) { this.downStatus = downStatus; }
}

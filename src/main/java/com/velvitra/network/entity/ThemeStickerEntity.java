/*
 * Pairs a theme pack's package name with one sticker name; none has no setter, and the constructor
 * leaves it false.
 */
package com.velvitra.network.entity;

public class ThemeStickerEntity {
    private String pkgName;
    private String stickerName;
    private boolean none;

    public ThemeStickerEntity(String pkgName, String stickerName) {
        this.pkgName = pkgName;
        this.stickerName = stickerName;
    }

    public boolean isNone() { return none; }

    public String getPkgName() { return pkgName; }

    public String getStickerName() { return stickerName; }
}

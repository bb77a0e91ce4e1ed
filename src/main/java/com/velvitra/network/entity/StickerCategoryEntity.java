package com.velvitra.network.entity;

import java.util.List;

/** t: 1 stickers to download, 2 a pack to install, 3 an installed pack's own stickers. */
public class StickerCategoryEntity {
    private int t;
    private String pkg;
    private String n;
    private String ic;
    private List<StickerDetailEntity> d;

    public int getT() { return t; }

    public void setT(int t) { this.t = t; }

    public String getPkg() { return pkg; }

    public void setPkg(String pkg) { this.pkg = pkg; }

    public String getN() { return n; }

    public String getIc() { return ic; }

    public void setIc(String ic) { this.ic = ic; }

    public List<StickerDetailEntity> getD() { return d; }
}

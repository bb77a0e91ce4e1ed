/*
 * A sticker item that also reads a mask size and a mask distance from its JSON item, each
 * defaulting to 0 when absent; StickerItem's constructor parses the rest.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class MaskSticker extends StickerItem{
    private int maskSize;

    private int maskDistance;

    public MaskSticker(String sp, JSONObject root){
        super(sp, root);

        try{
            setMaskSize(root.optInt("maskSize", 0));
            setMaskDistance(root.optInt("maskDistance", 0));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getMaskSize() {
        return maskSize;
    }

    public void setMaskSize(int maskSize) {
        this.maskSize = maskSize;
    }

    public int getMaskDistance() {
        return maskDistance;
    }

    public void setMaskDistance(int maskDistance) {
        this.maskDistance = maskDistance;
    }
}

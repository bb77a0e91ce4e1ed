package com.velvitra.sticker.model;

import org.json.JSONObject;

/** Stretched over the whole frame, over the face items. */
public class ForegroundSticker extends StickerItem {
    public ForegroundSticker(String sp, JSONObject root){
        super(sp, root, FRAME);
    }
}

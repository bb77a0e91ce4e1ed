package com.velvitra.sticker.model;

import org.json.JSONObject;

/** Stretched over the whole frame, behind the face items. */
public class BackgroundSticker extends StickerItem {
    public BackgroundSticker(String sp, JSONObject root){
        super(sp, root, FRAME);
    }
}

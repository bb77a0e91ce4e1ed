/*
 * A hand item, placed at the chin landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class HandSticker extends StickerItem {
    public HandSticker(String sp, JSONObject root){
        super(sp, root, CHIN);
    }
}

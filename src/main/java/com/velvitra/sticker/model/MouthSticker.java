/*
 * A mouth item, placed at the mouth landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class MouthSticker extends StickerItem {
    public MouthSticker(String sp, JSONObject root){
        super(sp, root, MOUTH);
    }
}

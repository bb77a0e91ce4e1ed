/*
 * A head item, placed between the two eye landmarks plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class HeadSticker extends StickerItem {
    public HeadSticker(String sp, JSONObject root){
        super(sp, root, EYES);
    }
}

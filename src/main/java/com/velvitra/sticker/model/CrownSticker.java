/*
 * A crown item, placed between the two eye landmarks plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class CrownSticker extends StickerItem {
    public CrownSticker(String sp, JSONObject root){
        super(sp, root, EYES);
    }
}

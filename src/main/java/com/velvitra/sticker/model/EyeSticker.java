/*
 * An eyes item, centred between the two eye landmarks plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class EyeSticker extends StickerItem {
    public EyeSticker(String sp, JSONObject root){
        super(sp, root, EYES);
    }
}

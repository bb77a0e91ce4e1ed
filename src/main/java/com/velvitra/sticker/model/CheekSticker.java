/*
 * A cheek item, placed at the nose landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class CheekSticker extends StickerItem {
    public CheekSticker(String sp, JSONObject root){
        super(sp, root, NOSE);
    }
}

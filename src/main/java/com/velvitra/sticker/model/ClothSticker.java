/*
 * A clothing item, placed at the chin landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class ClothSticker extends StickerItem {
    public ClothSticker(String sp, JSONObject root){
        super(sp, root, CHIN);
    }
}

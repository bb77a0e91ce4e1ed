/*
 * A nose item, placed at the nose landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class NoseSticker extends StickerItem {
    public NoseSticker(String sp, JSONObject root){
        super(sp, root, NOSE);
    }
}

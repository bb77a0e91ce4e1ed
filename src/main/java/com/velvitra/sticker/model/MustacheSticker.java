/*
 * A mustache item, placed at the mouth landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class MustacheSticker extends StickerItem {
    public MustacheSticker(String sp, JSONObject root){
        super(sp, root, MOUTH);
    }
}

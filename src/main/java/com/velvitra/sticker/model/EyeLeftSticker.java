/*
 * A left eye item, placed at the left eye landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class EyeLeftSticker extends StickerItem {
    public EyeLeftSticker(String sp, JSONObject root){
        super(sp, root, LEFT_EYE);
    }
}

/*
 * A right eye item, placed at the right eye landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class EyeRightSticker extends StickerItem {
    public EyeRightSticker(String sp, JSONObject root){
        super(sp, root, RIGHT_EYE);
    }
}

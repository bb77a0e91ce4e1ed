/*
 * A right ear item, placed at the right eye landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class EarRightSticker extends StickerItem {
    public EarRightSticker(String sp, JSONObject root){
        super(sp, root, RIGHT_EYE);
    }
}

/*
 * A left ear item, placed at the left eye landmark plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class EarLeftSticker extends StickerItem {
    public EarLeftSticker(String sp, JSONObject root){
        super(sp, root, LEFT_EYE);
    }
}

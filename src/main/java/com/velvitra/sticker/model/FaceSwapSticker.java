/*
 * A face swap item, placed at the face centre plus its offset.
 */
package com.velvitra.sticker.model;

import org.json.JSONObject;

public class FaceSwapSticker extends StickerItem {
    public FaceSwapSticker(String sp, JSONObject root){
        super(sp, root, CENTER);
    }
}

package com.velvitra.sticker.model;

import org.json.JSONObject;

/** Its source is a sound, played by the engine while the sticker is set; it is not drawn. */
public class MusicSticker extends StickerItem {
    public MusicSticker(String sp, JSONObject root){
        super(sp, root);
    }
}

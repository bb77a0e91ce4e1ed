package com.velvitra.sticker.model;

import com.velvitra.sticker.StickerItemSource;

import org.json.JSONObject;

/**
 * One sticker item: its frame path under sp ("%d" marks an animated one), and where it sits: an
 * anchor (a landmark, the face centre or the whole frame) plus the offset "x", "y" of its
 * centre from there, in the units of the config's "size" (the face width the art is made for).
 */
public class StickerItem implements StickerItemSource {
    // FaceInfo landmark indexes; EYES is the point between the eyes.
    public static final int LEFT_EYE = 0, RIGHT_EYE = 1, NOSE = 2, MOUTH = 5, CHIN = 6, EYES = 7, CENTER = -1, FRAME = -2;

    private final String id, source;
    private final int anchor, x, y;

    public StickerItem(String sp, JSONObject root){
        this(sp, root, CENTER);
    }

    protected StickerItem(String sp, JSONObject root, int anchor){
        source = sp + "/" + root.optString("src");
        id = root.optString("type") + ":" + source;
        this.anchor = anchor;
        x = root.optInt("x");
        y = root.optInt("y");
    }

    public String getId() { return id; }

    public String getSource() { return source; }

    public int getAnchor() { return anchor; }

    public int getX() { return x; }

    public int getY() { return y; }

    @Override
    public StickerItem getStickerItem() { return this; }
}

package com.velvitra.sticker;

import com.velvitra.sticker.model.StickerItem;

/** What StickerLoadManager loads frames for; StickerItem is its own source. */
public interface StickerItemSource {
    StickerItem getStickerItem();
}

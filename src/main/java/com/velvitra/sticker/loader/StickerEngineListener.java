/*
 * Receives, once, whether the face SDK started, from StickerEngine.setListener.
 */
package com.velvitra.sticker.loader;

public interface StickerEngineListener {
    void onSdkInitialized(boolean success);
}

package com.velvitra.sticker.imageloader;

import android.util.LruCache;

/** The platform LRU: sizeOf counts 1 per entry unless overridden. */
public class MemoryLruCache<K, V> extends LruCache<K, V> {
    public MemoryLruCache(int maxSize) {
        super(maxSize);
    }
}

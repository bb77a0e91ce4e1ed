/*
 * Loads sticker frames on demand and in the background. Three concurrent maps keep, per sticker
 * id, the latest bitmap, the current frame index and the discovered frame count. setConfig must
 * supply the list and config before preload can post a pass over every sticker to a dedicated
 * HandlerThread. getBitmap instead loads on the caller's thread when the cached bitmap is missing
 * or recycled. Both routes meet in the synchronized loadBitmap, which also advances an animated
 * sticker by one frame per call, while clearCache empties all maps.
 */
package com.velvitra.sticker.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.velvitra.sticker.StickerItemSource;
import com.velvitra.sticker.model.StickerConfig;
import com.velvitra.sticker.model.StickerItem;
import com.velvitra.utils.BitmapLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerLoadManager {
    private HandlerThread loaderThread;
    private Handler handler;

    protected StickerConfig stickerConfig;

    private Map<String, Bitmap> bitmapCache;
    private Map<String, Integer> frameIndexes;
    private Map<String, Integer> frameCounts;

    private List<StickerItemSource> stickerList;

    private static volatile StickerLoadManager instance;

    /**
     * While this is true, the preload loop stops and getBitmap returns null.
     */
    private volatile boolean clearing;

    // Each clearCache raises the count under the lock, before it empties the maps; a load that a
    // clear overtook stores nothing.
    private final Object clearLock = new Object();
    private volatile int clears;

    private StickerLoadManager(){
        initThread();
    }

    /**
     * Double-checked creation on the volatile instance, so the first call starts the loader
     * thread.
     */
    public static StickerLoadManager getInstance(){
        if (instance == null) {
            synchronized (StickerLoadManager.class) {
                if (instance == null) {
                    instance = new StickerLoadManager();
                }
            }
        }
        return instance;
    }

    protected void initThread(){
        loaderThread = new HandlerThread("StickerLoadMgr_ht");
        loaderThread.start();
        handler = new Handler(loaderThread.getLooper());
        bitmapCache = new ConcurrentHashMap<>();
        frameIndexes = new ConcurrentHashMap<>();
        frameCounts = new ConcurrentHashMap<>();
    }

    public void setConfig(List<StickerItemSource> stickerList, StickerConfig sc){
        stickerConfig = sc;
        this.stickerList = stickerList;
    }

    private Runnable loadTask;

    public void preload(final String rootPath){
        // Nothing is posted until setConfig has supplied a config and a non-empty list.
        if(stickerList == null || stickerList.size() == 0 || stickerConfig == null || handler == null) return;

        // Only a pass that has not started yet is removed; a pass that is already running finishes
        // its loop.
        if(null != loadTask){
            handler.removeCallbacks(loadTask);
        }

        loadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    for (StickerItemSource src : stickerList) {
                        if(clearing){
                            break;
                        }
                        StickerItem si = src.getStickerItem();
                        if(null != si){
                            Integer frameCnt = frameCounts.get(si.getId());
                            // Stickers with an unknown or larger frame count are loaded on every
                            // pass, which also advances their frame.
                            if(null != frameCnt && frameCnt == 1){
                                // a single-frame sticker that is already cached needs no reload
                                Bitmap b = bitmapCache.get(si.getId());
                                if(null !=  b && !b.isRecycled()){
                                    continue;
                                }
                            }

                            loadBitmap(si, rootPath);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        handler.post(loadTask);
    }

    public Bitmap getBitmap(StickerItem si, String rootPath){
        if(null == si || clearing || si.getId() == null){ return null;}

        // A null return is still possible when the load fails or a clear overtakes it.
        if(bitmapCache.get(si.getId()) == null || (bitmapCache.get(si.getId()) != null && bitmapCache.get(si.getId()).isRecycled())){
            loadBitmap(si, rootPath);
        }

        return bitmapCache.get(si.getId());
    }

    /**
     * Synchronized on the manager, so the loader thread and getBitmap callers step frame indexes
     * one call at a time.
     */
    public synchronized Bitmap loadBitmap(StickerItem si, String rootPath){
        Bitmap result = null;
        // This snapshot is compared with clears before each write below.
        int clearsAtStart = clears;

        try {
            int nextIdx = 0;
            int currIdx = 0;
            int frameCount = 0;

            Integer v = frameIndexes.get(si.getId());
            if (null != v) {
                currIdx = v;
            }

            v = frameCounts.get(si.getId());
            if (null != v) {
                frameCount = v;
            }

            String source = si.getSource();
            String imgPath;
            // String.format ignores the spare argument when the pattern has no %, so the source is
            // used unchanged.
            if (source.indexOf("%") == -1) {
                // single image
                imgPath = String.format(source, 0);
            } else if (frameCount == 0) {
                // frame count not known yet: the first frame that fails to load fixes it
                int idx = currIdx + 1;
                // For example, with frames 0 to 4 present, successive calls load frames 0 through
                // 4 and store next indexes 1 through 5. At index 5 the load fails, so the count is
                // set to 5, frame 0 is loaded and index 0 is stored.
                imgPath = String.format(source, currIdx);
                result = BitmapLoader.loadBitmap(rootPath, imgPath, stickerConfig.isEnabled());
                if (result == null && idx != 0) {
                    synchronized (clearLock) {
                        if (clearsAtStart == clears) frameCounts.put(si.getId(), --idx);
                    }
                    imgPath = String.format(source, 0);
                } else {
                    nextIdx = idx;
                }
            } else {
                // frame count known: advance cyclically
                nextIdx = (currIdx + 1) % frameCount;
                imgPath = String.format(source, nextIdx);
            }

            if (result == null) {
                result = BitmapLoader.loadBitmap(rootPath, imgPath, stickerConfig.isEnabled());
            }

            synchronized (clearLock) {
                // Nothing is stored when the load failed or when clearCache has run since
                // clearsAtStart was taken.
                if (null != result && clearsAtStart == clears) {
                    bitmapCache.put(si.getId(), result);
                    frameIndexes.put(si.getId(), nextIdx);
                }
            }
        }
        catch (Exception e){
            // An exception ends the step, and whatever result holds is returned.
            e.getMessage();
        }
        return result;
    }

    public void clearCache(){
        // Raising clearing first makes a running preload pass stop at its next sticker.
        clearing = true;
        synchronized (clearLock) {
            clears++;
        }

        if(frameIndexes != null) {
            frameIndexes.clear();
        }

        if(frameCounts != null) {
            frameCounts.clear();
        }

        if(bitmapCache != null) {
            bitmapCache.clear();
        }

        clearing = false;
    }
}

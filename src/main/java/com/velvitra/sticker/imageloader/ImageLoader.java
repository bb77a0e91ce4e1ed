/*
 * Loads sticker bitmaps either from assets or by URL, and keeps decoded asset bitmaps in one
 * process-wide LRU cache. The cache is keyed by an MD5 hex of root path plus image name.
 * loadBitmap computes the key, checks the cache, then picks loadFromAssets or loadFromNetwork.
 * Within this class, the only store into the cache is the AssetManager branch of loadFromAssets,
 * through putBitmap. URL loads and empty-root loads go through the Glide chain ending in
 * ImageRequestBuilder.loadString, and block on get() until the bitmap arrives.
 */
package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.AssetLocator;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

public class ImageLoader{
    private static ImageLoader instance;
    private LruCache<String, Bitmap> bitmapCache;
    private AssetManager assets;

    private ImageLoader(Context context){
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The capacity is in bytes because sizeOf below returns byte counts, so a 256 MB heap
        // gives a 16 MB cache.
        int cacheSize = maxMemory / 16;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry by its pixel buffer, row bytes times height. For example, a
                // 100x100 ARGB_8888 bitmap has 400 row bytes and weighs 40,000.
                return value instanceof Bitmap ? value == null ? 0 : value.getRowBytes() * value.getHeight() : super.sizeOf(key, value);
            }
        };

        assets = context.getResources().getAssets();
    }

    /**
     * Creates the singleton lazily, double-checked under the class lock. The application context
     * is used, so no activity context is held, and later calls ignore their context argument.
     */
    public static ImageLoader getInstance(Context context){
        ImageLoader inst = instance;
        if (inst == null) {
            synchronized (ImageLoader.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new ImageLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Writes each byte as two lowercase hex digits, zero-padding values below 16. For example, the
     * byte -1 masks to 255 and gives "ff".
     */
    private static String toHex(byte[] bytes){ StringBuilder ret = new StringBuilder(); for (int i = 0; i < bytes.length; i ++) { String hex = Integer.toHexString(bytes[i] & 0xff); if (hex.length() == 1) { ret.append('0'); } ret.append(hex); }return ret.toString(); }

    /**
     * An MD5 digest yields 32 hex characters. If the algorithm is unavailable, the decimal
     * String.hashCode of the key is used instead.
     */
    private static String md5(String cacheKey) { String cacheKeys; try { final MessageDigest mDigest = MessageDigest.getInstance("MD5"); mDigest.update(cacheKey.getBytes()); cacheKeys = toHex(mDigest.digest()); } catch (NoSuchAlgorithmException e) { cacheKeys = String.valueOf(cacheKey.hashCode()); } return cacheKeys; }

    public Bitmap loadBitmap(String rootPath, String img, boolean isAssetsPath){
        // A null root is treated as empty, so the key then depends only on img.
        rootPath = rootPath == null ? "" : rootPath;
        String hashKey = md5(rootPath + img);
        Bitmap b = getCachedBitmap(hashKey);
        if(b == null){
            if(isAssetsPath){
                b = loadFromAssets(rootPath, img, hashKey);
            }
            else{
                b = loadFromNetwork(img, hashKey, false);
            }
        }
        return b;
    }

    public void putBitmap(String hashKey, Bitmap bitmap){
        // An existing entry is never replaced, and a null bitmap is never stored.
        if(getCachedBitmap(hashKey) == null && bitmap != null){
            bitmapCache.put(hashKey, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String hashKey){
        return bitmapCache.get(hashKey);
    }

    public Bitmap loadFromNetwork(String img, String hashKey, boolean compress){
        Bitmap b = null;

        try {
            // Integer.MIN_VALUE for both sides is Glide's original-size marker. With compress set,
            // the request is sized 320 by 480 instead, so Glide downsamples.
            int height = Integer.MIN_VALUE;
            int width = Integer.MIN_VALUE;
            if(compress){
                height = 480;
                width = 320;
            }

            // get() blocks the calling thread until Glide finishes. An interruption or load
            // failure prints a trace and returns null.
            b = ImageRequests.with(VelviTraApp.getInstance())
                    .asBitmap()
                    .loadString(img)
                    .submit(width, height)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return b;
    }


    public Bitmap loadFromAssets(String rootPath, String img, String hashKey){
        Bitmap b = null;

        InputStream is = null;
        try {
            // With no root path, the image is read through Glide's android_asset URI rather than
            // an AssetManager, and the result is not put in the cache.
            if(TextUtils.isEmpty(rootPath)){
                b = ImageRequests.with(VelviTraApp.getInstance())
                        .asBitmap()
                        .loadString("file:///android_asset/" + img)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
                return b;
            }

            // A non-empty root selects an AssetManager from AssetLocator, and a null from it ends
            // the load with null.
            AssetManager am = AssetLocator.getAssetManager(rootPath);
            if(am == null){
                return null;
            }

            is = am.open(img);
            b = BitmapFactory.decodeStream(is);
            putBitmap(hashKey, b);
        }
        catch (IOException | InterruptedException | ExecutionException e){
            e.printStackTrace();
        }
        finally {
            // The stream is closed whether decoding succeeded or threw.
            try{
                if(is != null){
                    is.close();
                }
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }

        return b;
    }

    public void clear(){
        clearCache();
    }

    public void clearCache(){
        bitmapCache.evictAll();
    }
}

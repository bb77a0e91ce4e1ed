package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/** Starts typed requests on the app's Glide. */
public final class ImageRequests {
    private final Glide glide;
    private final RequestManager requestManager;

    private ImageRequests(Context context) {
        glide = Glide.get(context);
        requestManager = Glide.with(context);
    }

    public static ImageRequests with(Context context) {
        return new ImageRequests(context);
    }

    /**
     * The images are local, so the disk cache is skipped; that also keeps the request off the disk-cache thread, whose
     * cleanup in this Glide version can close the stream that the source thread is decoding.
     */
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return new ImageRequestBuilder<Bitmap>(glide, requestManager, Bitmap.class)
                .apply(RequestOptions.decodeTypeOf(Bitmap.class).diskCacheStrategy(DiskCacheStrategy.NONE));
    }
}

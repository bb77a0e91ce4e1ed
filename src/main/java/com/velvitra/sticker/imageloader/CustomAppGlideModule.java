/*
 * Configures Glide for the app. The in-memory resource cache gets one sixteenth of the heap limit,
 * no extra components are registered, and manifest scanning for modules is turned off.
 */
package com.velvitra.sticker.imageloader;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.velvitra.utils.INoProGuard;

public final class CustomAppGlideModule extends AppGlideModule implements INoProGuard {
    public CustomAppGlideModule(){
        super();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder){
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // For example, a 256 MB heap gives 32 MB here, which is halved to 16 MB below.
        int cacheSize = maxMemory / 8;
        builder.setMemoryCache(new LruResourceCache(cacheSize / 2));
    }

    @Override
    public void registerComponents(Context context, Registry registry) {

    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}

package com.velvitra.sticker.imageloader;

import android.content.Context;

import com.a.a.c.b.b.g;
import com.a.a.f_2;
import com.a.a.j;
import com.velvitra.utils.INoProGuard;

public final class CustomAppGlideModule extends com.a.a.e.a_2 implements INoProGuard {
    public CustomAppGlideModule(){
        super();
    }

    @Override
    public void applyOptions(Context context, f_2 builder){
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Half of an eighth of the heap is passed on. A 256 MB heap gives 32 MB, so 16 MB.
        int cacheSize = maxMemory / 8;
        builder.a(new g(cacheSize / 2));
    }

    @Override
    public void registerComponents(Context context, j registry) {

    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}

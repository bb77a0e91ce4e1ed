package com.velvitra.sticker.imageloader;

import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;
import com.a.a.m;

/**
 * A typed wrapper: every chained call returns an ImageRequestBuilder rather than the base type.
 */
public final class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> {
    ImageRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public ImageRequestBuilder<TranscodeType> apply(com.a.a.g.f requestOptions) {
        return (ImageRequestBuilder)super.a(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> transition(m<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder)super.a(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder)super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> loadString(String url) {
        return (ImageRequestBuilder)super.a(url);
    }

    public ImageRequestBuilder<TranscodeType> cloneRequest() {
        return (ImageRequestBuilder)super.b();
    }


    /**
     * The base signatures forward to the typed methods, so calls made through the base type still
     * give this subclass.
     */
    @Override
    public k a(com.a.a.g.f option) {
        return this.apply(option);
    }

    @Override
    public k a(m option) {
        return this.transition(option);
    }

    @Override
    public k a(Object model) {
        return this.load(model);
    }

    @Override
    public k a(String url) {
        return this.loadString(url);
    }

    @Override
    public k b() {
        return this.cloneRequest();
    }

    /**
     * Cloning goes through cloneRequest instead of Object.clone, so it never throws
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.cloneRequest();
    }
}

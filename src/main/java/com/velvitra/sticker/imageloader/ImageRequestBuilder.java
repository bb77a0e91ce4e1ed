/*
 * Narrows Glide's RequestBuilder so that apply, transition, load and clone return
 * ImageRequestBuilder. Chained calls can then reach loadString and cloneRequest without casts at
 * the call site.
 */
package com.velvitra.sticker.imageloader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * The constructor is package-private, so only code in this package constructs it.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public ImageRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (ImageRequestBuilder)super.apply(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder)super.transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder)super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> loadString(String url) {
        // super.load with a String argument resolves to RequestBuilder's load(String), not the
        // override below, so the two methods do not recurse into each other.
        return (ImageRequestBuilder)super.load(url);
    }

    public ImageRequestBuilder<TranscodeType> cloneRequest() {
        return (ImageRequestBuilder)super.clone();
    }


    /**
     * Routes the base class's String overload through loadString, so both paths return this type.
     */
    @Override
    public RequestBuilder load(String url) {
        return this.loadString(url);
    }

    @Override
    public RequestBuilder clone() {
        return this.cloneRequest();
    }
}

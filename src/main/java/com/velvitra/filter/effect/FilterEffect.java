package com.velvitra.filter.effect;

/** A colour matrix (GLSL mat3) for the preview, and its place in filter_name. */
public class FilterEffect {
    public final int index;
    public final float[] matrix;

    FilterEffect(int index, float[] matrix) {
        this.index = index;
        this.matrix = matrix;
    }
}

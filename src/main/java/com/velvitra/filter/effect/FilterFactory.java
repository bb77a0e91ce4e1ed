/*
 * Maps a filter name to its colour matrix by the name's position in the filter_name string array.
 */
package com.velvitra.filter.effect;

import android.content.Context;

import com.camera.bear.sticker.R;

import java.util.Arrays;

public class FilterFactory {
    // In the order of filter_name: original, mono, warm, cool, sepia.
    private static final float[][] MATRICES = {
            {1, 0, 0, 0, 1, 0, 0, 0, 1},
            {.299f, .299f, .299f, .587f, .587f, .587f, .114f, .114f, .114f},
            {1.15f, 0, 0, 0, 1, 0, 0, 0, .85f},
            {.85f, 0, 0, 0, 1, 0, 0, 0, 1.15f},
            {.393f, .349f, .272f, .769f, .686f, .534f, .189f, .168f, .131f}};

    public static FilterEffect create(Context context, String name) {
        // The name must be one of the first five entries of filter_name; otherwise the index is -1
        // or past the end and the array access throws.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.filter_name)).indexOf(name);
        return new FilterEffect(index, MATRICES[index]);
    }
}

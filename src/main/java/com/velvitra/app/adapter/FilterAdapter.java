/*
 * Turns filter icon resource ids into plain Items, while StickerAdapter keeps the selected index.
 */
package com.velvitra.app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The filter icons, one of them selected. */
public class FilterAdapter extends StickerAdapter {
    public FilterAdapter(Context context, int[] icons, int layoutRes) {
        super(context, items(icons), layoutRes);
    }

    private static List<Item> items(int[] icons) {
        List<Item> items = new ArrayList<>();
        for (int icon : icons) {
            Item item = new Item();
            item.iconRes = icon;
            items.add(item);
        }
        return items;
    }

    /**
     * Only records the index; the mark shows when the list next redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int position) {
        setSelectedIndex(position);
    }
}

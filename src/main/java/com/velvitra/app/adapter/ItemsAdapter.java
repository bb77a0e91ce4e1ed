/*
 * Base for the sticker, tab and grid adapters: it holds the item list as given and answers count,
 * item and id from it. It also supplies the shared helper that makes each item's single ImageView.
 */
package com.velvitra.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/** A list of items, each shown as one ImageView from a layout. */
abstract class ItemsAdapter<T> extends BaseAdapter {
    final List<T> items;

    ItemsAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list changes.
        return position;
    }

    /**
     * Reuses convertView when given; otherwise inflates layoutRes without attaching it. The
     * layout's root must be an ImageView or the cast throws.
     */
    static ImageView icon(View convertView, ViewGroup parent, int layoutRes) {
        return (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }
}

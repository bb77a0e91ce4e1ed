/*
 * Shows each category's icon and marks the tab whose index was last passed to setSelected. The
 * index starts at 0, so the first tab is marked before any page change.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.camera.bear.sticker.R;
import com.velvitra.network.entity.StickerCategoryEntity;

import java.util.List;

/** A tab (the category's icon) per page; the current page's tab is selected. */
public class CategoryTabAdapter extends ItemsAdapter<StickerCategoryEntity> {
    private int selected;

    /**
     * context is not kept; items come straight from the given list.
     */
    public CategoryTabAdapter(Context context, List<StickerCategoryEntity> categories) {
        super(categories);
    }

    public void setSelected(int position) {
        // Redraws every tab so the old mark goes and the new one shows.
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = icon(convertView, parent, R.layout.panel_item);
        CategoryPagerAdapter.loadIcon(view, items.get(position).getIc());
        view.setSelected(position == selected);
        return view;
    }
}

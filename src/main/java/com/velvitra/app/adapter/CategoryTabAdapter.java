package com.velvitra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.bear.sticker.R;
import com.velvitra.network.entity.StickerCategoryEntity;

import java.util.List;

/** A tab (the category's icon) per page; the current page's tab is selected. */
public class CategoryTabAdapter extends BaseAdapter {
    private final Context context;
    private final List<StickerCategoryEntity> categories;
    private int selected;

    public CategoryTabAdapter(Context context, List<StickerCategoryEntity> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.panel_item, parent, false));
        CategoryPagerAdapter.loadIcon(view, categories.get(position).getIc());
        view.setSelected(position == selected);
        return view;
    }
}

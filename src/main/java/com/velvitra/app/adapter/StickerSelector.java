package com.velvitra.app.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;

import java.util.ArrayList;
import java.util.List;

/** One selection, by sticker name, over the bottom list and the panel's pages. */
public class StickerSelector {
    public interface Listener {
        void onStickerDetailSelected(View view, StickerDetailEntity item);

        void onStickerNameSelected(View view, String name);

        void onThemeStickerSelected(View view, ThemeStickerEntity item);
    }

    private StickerAdapter adapter;
    private Listener listener;
    String selected;
    /** The shown pages' adapters. */
    final List<BaseAdapter> pages = new ArrayList<>();

    public void setAdapter(StickerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A pick in the bottom list: the pages follow. */
    public void notifySelected(View view, String name) {
        selected = name;
        for (BaseAdapter page : pages) {
            page.notifyDataSetChanged();
        }
    }

    /** A tap on a page's item: the bottom list drops its mark. */
    void select(View view, Object item, String name) {
        notifySelected(view, name);
        if (adapter != null) {
            adapter.setSelectedIndex(-1);
            adapter.notifyDataSetChanged();
        }
        if (item instanceof StickerDetailEntity) {
            listener.onStickerDetailSelected(view, (StickerDetailEntity) item);
        } else {
            listener.onThemeStickerSelected(view, (ThemeStickerEntity) item);
        }
    }
}

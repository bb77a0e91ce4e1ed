/*
 * Draws each Item's drawable and marks the one at selectedIndex; its static helper appends
 * downloaded stickers found on disk.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.camera.bear.sticker.R;
import com.velvitra.utils.FileUtils;

import java.io.File;
import java.util.List;

/** Icons in layoutRes (an ImageView); the selected one is marked by View.setSelected. */
public class StickerAdapter extends ItemsAdapter<StickerAdapter.Item> {
    /**
     * packageBased items come from downloaded folders and carry the folder name and the generic
     * sticker icon; the others carry only iconRes.
     */
    public static class Item {
        public boolean packageBased;
        public int iconRes;
        public String name;
    }

    private final int layoutRes;
    /**
     * -1 marks nothing, since no position equals it.
     */
    private int selectedIndex = -1;

    public StickerAdapter(Context context, List<Item> items, int layoutRes) {
        super(items);
        this.layoutRes = layoutRes;
    }

    /** Appends the downloaded stickers (folders holding a config.txt). */
    public static void addExtraItems(List<Item> items) {
        File[] dirs = FileUtils.getStickerFolder().listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then nothing is
        // added.
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            // Folders without a config.txt are skipped.
            if (new File(dir, "config.txt").exists()) {
                Item item = new Item();
                item.packageBased = true;
                item.iconRes = R.drawable.panel_sticker;
                item.name = dir.getName();
                items.add(item);
            }
        }
    }

    /**
     * Does not redraw; callers such as StickerSelector call notifyDataSetChanged afterwards.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = icon(convertView, parent, layoutRes);
        view.setImageResource(items.get(position).iconRes);
        view.setSelected(position == selectedIndex);
        return view;
    }
}

/*
 * Pager adapter with one page per sticker category: type 2 shows the category's picture, types 1
 * and 3 show a five-column grid backed by a Cells adapter. Each grid's adapter joins the
 * StickerSelector's page list while it is shown and leaves it when destroyed, so a selection made
 * anywhere refreshes every live grid. Cell taps go to the selector with the item and its sticker
 * name. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds all pages.
 */
package com.velvitra.app.adapter;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camera.bear.sticker.R;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AssetLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A page per category: type 1 a grid of its details, type 3 of the pack's own stickers, type 2 the pack's picture. */
public class CategoryPagerAdapter extends PagerAdapter {
    private final List<StickerCategoryEntity> categories;
    private final StickerSelector selector;

    public CategoryPagerAdapter(List<StickerCategoryEntity> categories, StickerSelector selector) {
        this.categories = categories;
        this.selector = selector;
    }

    /**
     * Shows the panel_sticker drawable until Glide loads the icon URL; CategoryTabAdapter uses
     * this too.
     */
    static void loadIcon(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).apply(RequestOptions.placeholderOf(R.drawable.panel_sticker)).into(view);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Pages are rebuilt on notifyDataSetChanged, so new download states show.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerCategoryEntity category = categories.get(position);
        View page;
        if (category.getT() == 2) {
            page = new ImageView(container.getContext());
            loadIcon((ImageView) page, category.getIc());
        } else {
            // Type 3 lists the pack's own stickers from its assets; otherwise the category's
            // details are copied into a list of Object so both kinds share one adapter.
            Cells cells = new Cells(category.getT() == 3 ? themeStickers(category.getPkg()) : new ArrayList<Object>(category.getD()));
            GridView grid = new GridView(container.getContext());
            grid.setNumColumns(5);
            grid.setAdapter(cells);
            grid.setOnItemClickListener((parent, view, i, id) -> selector.select(view, cells.items.get(i), cells.name(i)));
            // Registered so StickerSelector.notifySelected refreshes this grid; the tag lets
            // destroyItem find the same adapter again.
            selector.pages.add(cells);
            page = grid;
            page.setTag(cells);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // A picture page has a null tag, so nothing is removed from pages.
        selector.pages.remove(((View) object).getTag());
    }

    // A pack's stickers are its asset folders that hold a config.txt.
    private static List<Object> themeStickers(String pkg) {
        List<Object> items = new ArrayList<>();
        AssetManager am = AssetLocator.getAssetManager(pkg);
        Set<String> names = new LinkedHashSet<>();
        try {
            // Robolectric lists nested paths here, so only the first segment counts.
            for (String entry : am == null ? new String[0] : am.list("")) {
                // The set keeps first-seen order and drops repeats, so "hat/config.txt" and
                // "hat/icon.png" both count as one folder, "hat".
                names.add(entry.split("/")[0]);
            }
            for (String name : names) {
                if (Arrays.asList(am.list(name)).contains("config.txt")) {
                    items.add(new ThemeStickerEntity(pkg, name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Items are either StickerDetailEntity or ThemeStickerEntity; name and getView cast on that
     * basis.
     */
    private class Cells extends ItemsAdapter<Object> {
        Cells(List<Object> items) {
            super(items);
        }

        /**
         * The sticker name used for selection: a detail's name, or a pack sticker's folder name.
         */
        String name(int position) {
            Object item = items.get(position);
            return item instanceof StickerDetailEntity ? ((StickerDetailEntity) item).getN() : ((ThemeStickerEntity) item).getStickerName();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = icon(convertView, parent, R.layout.panel_item);
            Object item = items.get(position);
            StickerDetailEntity detail = item instanceof StickerDetailEntity ? (StickerDetailEntity) item : null;
            if (detail == null) {
                // A pack's sticker shows the icon.png in its folder.
                Bitmap icon = ImageLoader.getInstance(parent.getContext()).loadBitmap(((ThemeStickerEntity) item).getPkgName(), name(position) + "/icon.png", true);
                if (icon != null) {
                    view.setImageBitmap(icon);
                } else {
                    view.setImageResource(R.drawable.panel_sticker);
                }
            } else if (detail.isNone()) {
                view.setImageResource(R.drawable.panel_none);
            } else {
                loadIcon(view, detail.getIc());
            }
            // Details not downloaded yet are dimmed.
            view.setAlpha(detail != null && !detail.isNone() && detail.getDownStatus() != 3 ? 0.5f : 1f);
            // Marked when its name equals the selector's current name; a null name is never
            // marked.
            view.setSelected(name(position) != null && name(position).equals(selector.selected));
            return view;
        }
    }
}

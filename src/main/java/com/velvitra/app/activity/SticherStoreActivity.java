/*
 * Downloads the sticker category list, caches its JSON and shows it as paged grids with a tab
 * strip, then downloads and unpacks a sticker when its cell is tapped. NetworkClient callbacks
 * arrive on the main thread, so item state and adapter refreshes all happen there. A detail's
 * download status goes to 1 while fetching, then to 3 once unpacked or to 2 on failure. The pager
 * is rebuilt after each change so the cells show the new status.
 */
package com.velvitra.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.camera.bear.sticker.R;
import com.google.gson.reflect.TypeToken;
import com.velvitra.app.adapter.CategoryPagerAdapter;
import com.velvitra.app.adapter.CategoryTabAdapter;
import com.velvitra.app.adapter.StickerSelector;
import com.velvitra.network.JsonParser;
import com.velvitra.network.client.NetworkClient;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.Prefs;
import com.velvitra.utils.Toaster;
import com.velvitra.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The server's sticker list, cached in key_sticker_category; a tap downloads a sticker.
 */
public class SticherStoreActivity extends BaseActivity implements StickerSelector.Listener {
    private ViewPager pager;
    /**
     * Set only in show, after the list loads; taps can only come after that, since the grids exist
     * only then.
     */
    private CategoryPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        pager = findViewById(R.id.vp_store_category);
        // The path is resolved against the server_url resource.
        NetworkClient.getInstance().fetchText("list.json", new NetworkClient.Callback<String>() {
            @Override
            public void onSuccess(String json) {
                List<StickerCategoryEntity> list = (List<StickerCategoryEntity>) JsonParser.getInstance().parse(json,
                        new TypeToken<List<StickerCategoryEntity>>() {
                        }.getType());
                // A body that does not parse as a list takes the failure path: a toast and no
                // pages.
                if (list == null) {
                    onFailure(null);
                    return;
                }
                // Cached only after it parses, so a bad response never replaces a good cached
                // list.
                Prefs.putPref("key_sticker_category", json);
                show(list);
            }

            @Override
            public void onFailure(Exception e) {
                Toaster.getInstance().show(getString(R.string.store_load_failed), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Tab strip and pager stay in step both ways: a tab tap moves the pager, and a page change
     * marks its tab.
     */
    private void show(List<StickerCategoryEntity> list) {
        StickerSelector selector = new StickerSelector();
        selector.setListener(this);
        pagerAdapter = new CategoryPagerAdapter(list, selector);
        pager.setAdapter(pagerAdapter);
        final CategoryTabAdapter tabAdapter = new CategoryTabAdapter(this, list);
        HorizontalListView tabs = findViewById(R.id.hlv_store_category);
        tabs.setAdapter(tabAdapter);
        tabs.setOnItemClickListener((parent, view, position, id) -> pager.setCurrentItem(position, true));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.setSelected(position);
            }
        });
    }

    @Override
    public void onStickerDetailSelected(View view, final StickerDetailEntity item) {
        // The none cell, a download in progress and an unpacked sticker are ignored; a failed one
        // (status 2) or a new one starts again.
        if (item.isNone() || item.getDownStatus() == 1 || item.getDownStatus() == 3) {
            return;
        }
        item.setDownStatus(1);
        pagerAdapter.notifyDataSetChanged();
        // The archive is named after the sticker's name, placed in the cache folder and deleted
        // once handled.
        final File zip = new File(getCacheDir(), item.getN() + ".zip");
        NetworkClient.getInstance().fetchFile(item.getU(), zip, new NetworkClient.Callback<File>() {
            @Override
            public void onSuccess(File file) {
                try {
                    // An archive is a few small frames, so it is unpacked here.
                    unzip(file, new File(FileUtils.getStickerFolder(), item.getN()));
                    item.setDownStatus(3);
                } catch (IOException e) {
                    item.setDownStatus(2);
                }
                // The archive is deleted whether unpacking succeeded or not; only the unpacked
                // folder is kept.
                file.delete();
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                item.setDownStatus(2);
                // A partly written archive is removed too.
                zip.delete();
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Writes each entry under dir at its stored relative path. Directory entries only create
     * folders, and a file's parent folders are made first because an archive need not list its
     * folders.
     */
    private static void unzip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    FileUtils.copy(in, os);
                }
            }
        }
    }

    /**
     * No-op: the store's pages only send detail taps to this listener.
     */
    @Override
    public void onStickerNameSelected(View view, String name) {
    }

    @Override
    public void onThemeStickerSelected(View view, ThemeStickerEntity item) {
    }
}

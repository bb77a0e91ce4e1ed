/*
 * Loads a sticker's config and collects its drawable items in drawing order for
 * StickerLoadManager. updateFaces then draws each item's current bitmap onto the face cover for
 * every detected face. Each change of sticker first clears the previous one, stopping its music
 * and the loader's cache, and the new config may start looping music. The frame-thread fields are
 * volatile and replaced whole.
 */
package com.velvitra.sticker.loader;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.velvitra.sticker.StickerItemSource;
import com.velvitra.sticker.model.StickerConfig;
import com.velvitra.sticker.model.StickerItem;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.utils.AssetLocator;
import com.velvitra.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the current sticker and draws its items onto the face cover. A sticker comes from the
 * app's assets (package null), a theme pack's assets, or the downloaded stickers' folder.
 */
public class StickerEngine {
    private final Context context;
    /**
     * The result of FaceSDK.init, kept so that setListener can report it to a listener added
     * later.
     */
    private final boolean sdkReady;
    // Replaced as a whole on each change, so updateFaces on the frame thread reads them unlocked.
    private volatile String packageName, stickerName, rootPath;
    private volatile StickerConfig config;
    private volatile List<StickerItemSource> items = new ArrayList<>();
    private MediaPlayer player;

    public StickerEngine(Context context, String packageName, int width, String stickerName, CameraGLSurfaceView view,
                         int previewHeight, int previewWidth, boolean packageBased) {
        this.context = context;
        sdkReady = FaceSDK.init(context);
        // packageBased picks the downloaded stickers' folder; otherwise packageName names the
        // assets, null for the app's own.
        if (packageBased) {
            setSticker(stickerName);
        } else {
            setSticker(packageName, stickerName);
        }
    }

    /** Reports at once whether the face SDK started. */
    public void setListener(StickerEngineListener listener) {
        listener.onSdkInitialized(sdkReady);
    }

    public void setSticker(String pkg, String name) {
        // A null package loads from the app's assets with an empty root. packageName is set after
        // load because load's clearSticker nulls it.
        load(pkg == null ? "" : pkg, name, true);
        packageName = pkg;
    }

    public void setSticker(String name) {
        load(FileUtils.getStickerFolder().getAbsolutePath(), name, false);
    }

    private void load(String root, String name, boolean isAssetsPath) {
        // Resets everything first, so a name whose config fails to load leaves no items, only the
        // new name and root.
        clearSticker();
        stickerName = name;
        rootPath = root;
        StickerConfig c = StickerConfig.load(root, name, isAssetsPath);
        if (c == null) {
            return;
        }
        List<StickerItemSource> list = new ArrayList<>();
        // Drawing order: the background first, the foreground last.
        for (StickerItem si : Arrays.asList(c.getBackground(), c.getCloth(), c.getHand(), c.getHead(), c.getCrown(),
                c.getLeftEar(), c.getRightEar(), c.getFaceSwap(), c.getMask(), c.getEye(), c.getLeftEye(),
                c.getRightEye(), c.getCheek(), c.getNose(), c.getMustache(), c.getMouth(), c.getForeground())) {
            if (si != null) {
                list.add(si);
            }
        }
        // items is published before config, so a frame that sees the new config also sees its
        // items.
        items = list;
        config = c;
        StickerLoadManager.getInstance().setConfig(list, c);
        // Music starts only after config is set, because playMusic reads it.
        if (c.getMusic() != null) {
            playMusic(c.getMusic().getSource());
        }
    }

    private void playMusic(String src) {
        player = new MediaPlayer();
        try {
            // An enabled config's music is opened as an asset: from the app's assets when rootPath
            // is empty, else through the asset manager for rootPath; otherwise it is a file under
            // rootPath.
            if (config.isEnabled()) {
                AssetFileDescriptor fd = (TextUtils.isEmpty(rootPath) ? context.getAssets() : AssetLocator.getAssetManager(rootPath)).openFd(src);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } else {
                player.setDataSource(new File(rootPath, src).getPath());
            }
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // the sticker still shows without its sound
            e.printStackTrace();
            // Frees the half-built player and nulls it, so pause and resume then do nothing.
            release();
        }
    }

    public void clearSticker() {
        release();
        // rootPath keeps its last value, so getStickerKey still returns it after a clear.
        stickerName = packageName = null;
        config = null;
        items = new ArrayList<>();
        StickerLoadManager.getInstance().setConfig(null, null);
        StickerLoadManager.getInstance().clearCache();
    }

    /** Each item is scaled by the face width over the config's size and centred at its anchor plus offset. */
    public void updateFaces(FaceInfo[] faces, Bitmap out, int width, int height, boolean draw) {
        // Each is read once, so all items in this call use one config and one root.
        StickerConfig c = config;
        String root = rootPath;
        if (!draw || c == null || faces == null || faces.length == 0) {
            return;
        }
        Canvas canvas = new Canvas(out);
        for (StickerItemSource src : items) {
            StickerItem si = src.getStickerItem();
            Bitmap b = StickerLoadManager.getInstance().getBitmap(si, root);
            if (b == null) {
                continue;
            }
            // Whole-frame items are drawn once per call, not once per face.
            if (si.getAnchor() == StickerItem.FRAME) {
                canvas.drawBitmap(b, null, new RectF(0, 0, width, height), null);
                continue;
            }
            for (FaceInfo f : faces) {
                int a = si.getAnchor();
                int[] l = f.landmarks;
                // A face 200 px wide with config size 400 gives s 0.5; an item 300 by 200 with x
                // -40 is then centred 20 px left of its anchor and drawn 150 by 100.
                float s = f.mWidth / (float) c.getSize();
                // EYES takes the midpoint of landmarks 0 and 1, each an x,y pair; CENTER takes the
                // face centre; any other anchor a reads l[2a] and l[2a+1].
                float x = a == StickerItem.CENTER ? f.mCenter_x : a == StickerItem.EYES ? (l[0] + l[2]) / 2f : l[2 * a];
                float y = a == StickerItem.CENTER ? f.mCenter_y : a == StickerItem.EYES ? (l[1] + l[3]) / 2f : l[2 * a + 1];
                x += si.getX() * s;
                y += si.getY() * s;
                float w = b.getWidth() * s / 2, h = b.getHeight() * s / 2;
                canvas.drawBitmap(b, null, new RectF(x - w, y - h, x + w, y + h), null);
            }
        }
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The rootPath that the frames are loaded from. */
    public String getStickerKey() {
        return rootPath;
    }

    /** Faces come in preview coordinates, which are those of the out bitmap: nothing depends on the size. */
    public void setPreviewSize(int height, int width) {
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

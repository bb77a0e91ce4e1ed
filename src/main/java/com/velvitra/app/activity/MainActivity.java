/*
 * Runs the main camera screen, where the live preview, face tracking, sticker and filter overlays,
 * photo and video capture, and ad prompts meet. Camera frames arrive through onFrameAvailable,
 * which keeps only the newest one. CameraSession then calls processPendingFrame, which runs face
 * detection and alignment, stores the faces in the static faceInfos and drives frameUpdateTask to
 * hand the faces and a cover bitmap to the GL view. Lifecycle methods open and close the camera,
 * the orientation listener and the teaching-tip timer in matching pairs. Sticker and filter lists,
 * the category pager, recording callbacks and ad callbacks all act on shared state such as
 * previewStarted, captureRequested and stickerEngine.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.google.gson.reflect.TypeToken;
import com.camera.bear.sticker.R;
import com.velvitra.ad.core.Ad;
import com.velvitra.ad.core.AdError;
import com.velvitra.ad.core.AdListener;
import com.velvitra.ad.core.AdManager;
import com.velvitra.analytics.Analytics;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.adapter.CategoryPagerAdapter;
import com.velvitra.app.adapter.CategoryTabAdapter;
import com.velvitra.app.adapter.FilterAdapter;
import com.velvitra.app.adapter.StickerAdapter;
import com.velvitra.app.adapter.StickerSelector;
import com.velvitra.camera.AspectRatio;
import com.velvitra.camera.CameraController;
import com.velvitra.camera.CameraInfo;
import com.velvitra.camera.CameraSession;
import com.velvitra.camera.FocusIndicator;
import com.velvitra.camera.align.FaceAligner;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.filter.effect.FilterEffect;
import com.velvitra.filter.effect.FilterFactory;
import com.velvitra.frame.FrameData;
import com.velvitra.network.JsonParser;
import com.velvitra.network.client.NetworkClient;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.recorder.AudioEncoder;
import com.velvitra.recorder.Encoder;
import com.velvitra.recorder.VideoEncoder;
import com.velvitra.recorder.VideoRecorder;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.sticker.loader.StickerEngine;
import com.velvitra.sticker.loader.StickerEngineListener;
import com.velvitra.sticker.loader.StickerLoadManager;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.tracker.FaceDetectResult;
import com.velvitra.tracker.FaceTracker;
import com.velvitra.utils.AssetLocator;
import com.velvitra.utils.ConfigReader;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.Prefs;
import com.velvitra.utils.ScreenUtils;
import com.velvitra.utils.Toaster;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton2;
import com.velvitra.view.RecordView;
import com.velvitra.view.TeachTipDialog;
import com.velvitra.watermark.WatermarkTaskDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the listener for camera readiness, frame delivery, filter changes, sticker choices,
 * recording and ads, so most of its behaviour runs from callbacks rather than direct calls.
 */
public class MainActivity extends BaseActivity
        implements AdListener, StickerSelector.Listener, CameraInfo.ReadyListener, CameraInfo.EventListener, CameraSession.Listener, FilterChangeListener, RecordView.RecordListener {


    private Activity hostActivity;
    private CameraGLSurfaceView cameraView;
    private CameraController cameraController;
    private CameraSession cameraSession;
    /**
     * Holds at most one frame waiting for detection. It is written and taken under the activity's
     * monitor, so a newer frame replaces an unprocessed one.
     */
    private volatile FrameData pendingFrame;
    private FaceAligner faceAligner;
    private int frameWidth;
    private int frameHeight;
    private int previewHeight;
    private int previewWidth;
    private VideoRecorder videoRecorder;
    private StickerSelector stickerSelector;
    /**
     * Backs the horizontal sticker list. Its first entry also seeds the sticker engine, so the
     * list must not be empty by the time initStickerEngine runs.
     */
    private List<StickerAdapter.Item> stickerItems;
    private StickerAdapter stickerAdapter;
    private FilterAdapter filterAdapter;
    private FocusIndicator focusIndicator;
    private OrientationListener orientationListener;
    /**
     * A new bitmap is created on each processed frame; onResume and switchAspectRatio clear the
     * one the view holds so no stale overlay shows after a restart.
     */
    private Bitmap faceCoverBitmap;
    /**
     * Only the most recent focus request is kept, so quick repeated taps cancel earlier ones
     * before they run.
     */
    private Runnable pendingFocusTask;
    private AlertDialog mainPackDialog;
    private AlertDialog guideDialog;
    private TeachTipDialog teachTipDialog;
    private Timer teachTipTimer;
    private TimerTask teachTipTask;
    private Ad homeInterstitialAd;
    private Ad resultBackAd;
    private WatermarkTaskDialog homeAdDialog;
    private WatermarkTaskDialog resultBackAdDialog;


    @BindView(R.id.face_item_list)
    HorizontalListView mStickerListView;
    @BindView(R.id.filter_list)
    HorizontalListView mFilterListView;
    @BindView(R.id.btn_aspect_ratio)
    ImageButton mBtnAspectRatio;
    @BindView(R.id.btn_beauty)
    ImageButton mBtnBeauty;
    @BindView(R.id.camrea_switch)
    ImageButton mBtnCameraSwitch;
    @BindView(R.id.filter)
    ImageButton mBtnFilter;
    @BindView(R.id.btnBack)
    ImageButton mBtnBack;
    @BindView(R.id.btn_sticker_store)
    ImageButton mStickerStore;
    @BindView(R.id.iv_sticker_category)
    ImageView mStickerMore;
    @BindView(R.id.record)
    RecordButton2 mBtnRecord;
    @BindView(R.id.layout_bottom_toolbar)
    ViewGroup mBottomToolbar;
    @BindView(R.id.layout_top_toolbar)
    ViewGroup mTopToolbar;
    @BindView(R.id.layout_main_sticker_category)
    RelativeLayout layoutCategory;
    @BindView(R.id.vp_sticker_category)
    ViewPager vpCategory;
    @BindView(R.id.hlv_sticker_category)
    HorizontalListView hlvStickerCategory;
    @BindView(R.id.btn_ad)
    GifImageView mBtnAd;


    private ImageView goToStoreImage;
    private View closeView;
    /**
     * Only ever grows; readers take it modulo aspectRatioNames.length. For example, with three
     * names the values 0, 1, 2, 3 select names 0, 1, 2, 0.
     */
    private int aspectRatioIndex;
    private String[] aspectRatioNames;
    private CategoryPagerAdapter categoryPagerAdapter;
    private List<StickerCategoryEntity> stickerCategories;
    private CategoryTabAdapter categoryTabAdapter;
    private FaceTracker faceTracker;
    /**
     * Latest aligned faces, replaced under the activity's lock in processPendingFrame and read by
     * frameUpdateTask on the same thread right after.
     */
    public static FaceInfo[] faceInfos;

    /**
     * Cleared by switchAspectRatio so the next onCameraReady lays the preview out again and fades
     * it back in; set on the first ready callback after a start.
     */
    private boolean previewStarted = false;
    /**
     * Set by a photo tap or a too-short recording, and consumed by the next run of
     * frameUpdateTask, which then takes the capture branch instead of the normal render.
     */
    private boolean captureRequested = false;
    private StickerEngine stickerEngine;
    private boolean beautyEnabled = true;

    /**
     * Count of result-back ads shown in the current one-day window, mirrored in the pref
     * "pref_result_quit_ad_count" so it survives restarts.
     */
    private int resultBackAdShownCount = 0;
    /**
     * Zero means not yet read from prefs; checkResultBackAd loads it lazily on first use.
     */
    private long lastResultBackAdTime = 0;
    /**
     * Snapshot taken by checkResultBackAd and stored as the show time when the ad loads, so the
     * recorded time is when the check ran.
     */
    private long currentTimeMillis = 0;
    /**
     * 1200000 ms is 20 minutes, the minimum gap between two result-back ads inside one day.
     */
    private final long adTimeIntervalMillis = 1200000;//打开结果返回广告的时间间隔（毫秒）
    /**
     * 86400000 ms is 24 hours; once this much time has passed since the last ad, the daily count
     * starts again from zero.
     */
    private final long oneDayMillis = 86400000;

    /**
     * Runs synchronously on whichever thread calls processPendingFrame, after faceInfos has been
     * refreshed for the frame.
     */
    private Runnable frameUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Makes sure an engine exists even if a frame is processed before onCameraReady
            // created it.
            initStickerEngine();

            // Sized to the preview rather than the camera frame, matching the size given to
            // updateFaces on the next line.
            faceCoverBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            stickerEngine.updateFaces(MainActivity.faceInfos, faceCoverBitmap, previewWidth, previewHeight, true);

            // A pending capture takes over this frame: the flag is reset first so only one frame
            // is used, and the normal face render and preload are skipped for it.
            if (captureRequested) {
                captureRequested = false;
                cameraView.setSticker(MainActivity.this,
                        stickerEngine.getStickerName());
            } else {
                if (faceCoverBitmap != null) {
                    cameraView.setFaceCoverBitmap(faceCoverBitmap);
                }
                cameraView.setFaceInfos(MainActivity.faceInfos);
                cameraView.requestRender();
                // 预加载接下来可能用到的贴纸资源, 进行预加载
                StickerLoadManager.getInstance().preload(stickerEngine.getStickerKey());
            }
        }
    };

    /**
     * Wires up views, the camera controller and session, the tap-to-focus handler and both ads. It
     * also decides whether the teaching tip is pending, and the camera itself is opened later in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must follow setContentView so the bound fields find their views;
        // initStickerAndFilterViews below depends on these bindings.
        ButterKnife.bind(this);

        cameraView = findViewById(R.id.face_camera_preview);
        initStickerAndFilterViews();

        // The controller reports back through onCameraReady and onCameraEvent, which this activity
        // implements.
        cameraController = new CameraController(hostActivity, cameraView);
        cameraController.addEventListener(this);
        cameraController.addReadyListener(this);

        this.cameraSession = new CameraSession(this);
        this.faceAligner = new FaceAligner(getApplicationContext());

        cameraView.init();
        cameraView.setFilterChangeListener(this);

        focusIndicator = new FocusIndicator(findViewById(R.id.focus_iv));
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to the preview view, so the view's top is added
                // to turn them into screen-relative y, which focusAt expects.
                focusAt(event.getX(), event.getY() + cameraView.getTop());
                // Returning false lets the touch continue to other handlers.
                return false;
            }
        });

        orientationListener = new OrientationListener(getApplicationContext());

        // Full builds hide the back button; only lite builds show it.
        if (!VelviTraApp.isLite()) {
            mBtnBack.setVisibility(View.GONE);
        }

        resultBackAd = AdManager.getInstance().loadAd(137966);
        resultBackAd.setListener(this);
        homeInterstitialAd = AdManager.getInstance().loadAd(138549);
        homeInterstitialAd.setListener(this);
        // Shows the ad dialog before handing it the ad, then asks the ad itself to show, logging
        // entry click and show events around it.
        mBtnAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_EntryClick");
                if (homeAdDialog == null) {
                    homeAdDialog = new WatermarkTaskDialog(hostActivity, false);
                }
                homeAdDialog.show();
                homeAdDialog.setAd(homeInterstitialAd);
                Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_Show");
                homeInterstitialAd.show();
            }
        });
        initTeachTip();
    }

    /**
     * Enables orientation tracking, clears any leftover face cover, resumes sticker playback,
     * reopens the camera, asks the home ad to show and restarts the teaching-tip countdown;
     * onPause undoes the camera, orientation and timer parts.
     */
    @Override
    protected void onResume() {
        orientationListener.enable();
        cameraView.setFaceCoverBitmap(null);
        super.onResume();
        if (stickerEngine != null) {
            stickerEngine.resume();
        }
        startCamera();
        homeInterstitialAd.show();
        startTeachTipTimer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        stopCamera();
        cancelTeachTipTimer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        NetworkClient.getInstance().cancelAll();
        if (homeInterstitialAd != null) {
            homeInterstitialAd.destroy();
        }
        if (resultBackAd != null) {
            resultBackAd.destroy();
        }

    }

    /**
     * Handles the return from the screen started in onRecordFinish with request code 1000. Result
     * code 1001 counts the outcome toward the teaching tip and may trigger a result-back ad.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1001) { // ShareActivity requested
            Analytics.logEvent("Operation", "Action_ResultBack");
            checkResultBackAd();

            // A true "result" resets the failure streak; each false one adds one. The tip shows
            // only when the streak reaches exactly 3, and teachTipPending keeps it to once.
            boolean faceResult = data.getBooleanExtra("result", false);
            if (faceResult) {
                consecutiveFailures = 0;
            } else {
                consecutiveFailures++;
            }

            if (consecutiveFailures == 3) {
                if (teachTipPending) {
                    teachTipDialog.show();
                    teachTipPending = false;
                }
            }
        }
    }

    /**
     * Passes the controller its own current id, so a restart keeps whichever camera was in use,
     * then starts the frame session.
     */
    public void startCamera() {
        cameraController.setCameraId(cameraController.getCameraId());
        cameraSession.start();
    }

    /**
     * Closes the camera and stops frame processing, marks the view as closed, pauses the sticker
     * engine and empties the sticker and image caches, so memory held by loaded stickers is
     * dropped while the screen is hidden.
     */
    public void stopCamera() {
        cameraController.close();
        cameraSession.stop();

        cameraView.setCameraOpenStatus(false);

        if (stickerEngine != null) {
            stickerEngine.pause();
        }

        StickerLoadManager.getInstance().clearCache();

        ImageLoader.getInstance(VelviTraApp.getContext()).clear();
    }

    /**
     * Calls stopCamera first so everything is closed before the controller, the session and the
     * sticker engine are released; used only from onDestroy.
     */
    public void releaseCamera() {
        stopCamera();
        cameraController.release();
        cameraSession.release();
        if (stickerEngine != null) {
            stickerEngine.release();
        }
        StickerLoadManager.getInstance().clearCache();
    }

    /**
     * Called each time the camera opens, including after a switch or an aspect-ratio change. It
     * records the preview and frame sizes, sets up the face tracker and view size, and on the
     * first call after a start lays out and fades in the preview. It then re-enables the ratio
     * button after 150 ms, ensures the sticker engine and focuses the centre after 800 ms.
     */
    @Override
    public void onCameraReady(final CameraInfo info) {
        previewHeight = info.getPreviewHeight();
        previewWidth = info.getPreviewWidth();
        frameWidth = info.getFrameWidth();
        frameHeight = info.getFrameHeight();
        // Only once these names are set do switchAspectRatio and the analytics strings have ratio
        // names to use.
        aspectRatioNames = AspectRatio.getNames();

        if (faceTracker == null) {
            faceTracker = new FaceTracker();
        }

        // Height comes before width in these arguments, and the back camera is passed as the
        // boolean flag.
        faceTracker.init(previewHeight, previewWidth, frameHeight, frameWidth, info.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraView.setPreviewSize(previewWidth, previewHeight);

        // previewStarted limits the layout and fade-in to once per start; switchAspectRatio clears
        // it so a ratio change is laid out again.
        if (!previewStarted) {
            previewStarted = true;
            // Layout and visibility changes are posted to the UI thread because this callback's
            // thread is not assumed to be it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyAspectRatio(info.getAspectRatio());
                    // With a single supported ratio there is nothing to cycle through, so the
                    // button stays hidden.
                    if (aspectRatioNames.length > 1) {
                        mBtnAspectRatio.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (stickerEngine != null) {
                // Height comes before width here, as with the face tracker above.
                stickerEngine.setPreviewSize(previewHeight, previewWidth);
            }

            // Fades the preview from fully transparent to opaque over 100 ms, starting 100 ms
            // after the camera is ready.
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeView(cameraView, 100, 0, 1);
                }
            }, 100);
        }

        // After 150 ms the ratio button disabled in switchAspectRatio is turned back on and the
        // view is marked as having an open camera.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnAspectRatio.setEnabled(true);
                    }
                });
                cameraView.setCameraOpenStatus(true);
            }
        }, 150);

        initStickerEngine();

        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Centre of the view, shifted by its top into the screen-relative y that focusAt
                // expects.
                focusAt((cameraView.getWidth() / 2), (cameraView.getHeight() / 2) + cameraView.getTop());
            }
        }, 800);
    }

    @Override
    public void onCameraEvent(CameraInfo info, int event, Object data) {

    }

    /**
     * Keeps only the newest frame: a frame still waiting is released before being replaced, so
     * slow detection drops frames instead of queuing them.
     */
    @Override
    public void onFrameAvailable(FrameData data, int texture, int target, CameraInfo info) {
        synchronized (this) {
            if (pendingFrame != null) {
                pendingFrame.release();
            }
            pendingFrame = data;
        }
    }


    /**
     * 滤镜选中
     *
     * @param position
     */
    @Override
    public void onFilterSelected(int position) {
        filterAdapter.setSelected(position);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Sticker selected
     *
     * @param view
     * @param item
     */
    @Override
    public void onStickerDetailSelected(View view, StickerDetailEntity item) {
        // A "none" entry clears the current sticker; other entries are applied only when their
        // download status is 3, though the choice is logged either way.
        if (item.isNone()) {
            if (stickerEngine != null) {
                stickerEngine.clearSticker();
                Analytics.logEvent("Operation", "Action_Sticker_Menu_Sticker", "NONE");
            }
        } else {
            Analytics.logEvent("Operation", "Action_Sticker_Menu_Sticker", item.getN());
            if (item.getDownStatus() == 3 && stickerEngine != null) {
                stickerEngine.setSticker(item.getN());
            }
        }
    }

    @Override
    public void onStickerNameSelected(View view, String name) {
    }

    @Override
    public void onThemeStickerSelected(View view, ThemeStickerEntity item) {
        if (item.isNone()) {
            if (stickerEngine != null) {
                stickerEngine.clearSticker();
            }
        } else {
            if (stickerEngine != null) {
                // Theme stickers are set by package name plus a sticker name resolved through
                // AssetLocator.
                stickerEngine.setSticker(item.getPkgName(), AssetLocator.resolveName(item.getStickerName()));
            }
        }
    }

    /**
     * Builds the dialog once and reuses it; its positive button opens the store page for the
     * package checked in the "more" click handler.
     */
    private void showMainPackDialog() {
        if (mainPackDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_open_main_pack_msg));
            builder.setNegativeButton(getString(R.string.dialog_btn_no), null);
            builder.setPositiveButton(getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ConfigReader.openMarket("com.camera.snapfliter", ConfigReader.getMarketUrl(getString(R.string.app_name)));
                }
            });
            mainPackDialog = builder.show();
        } else {
            mainPackDialog.show();
        }
    }

    /**
     * Builds the guide dialog on first use and simply shows it again afterwards. The dialog is
     * stretched to the screen width and its images are sized from the bitmaps' own proportions.
     */
    private void showGuideDialog() {
        if (guideDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
            builder.setView(R.layout.dialog_guide_down_mainpack);
            guideDialog = builder.show();
            closeView = guideDialog.findViewById(R.id.view_close);
            WindowManager.LayoutParams params = guideDialog.getWindow().getAttributes();
            int screenWidth = ScreenUtils.getScreenWidth();
            params.width = screenWidth;
            guideDialog.getWindow().setAttributes(params);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding with inJustDecodeBounds reads only the image size, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.theme_gift, options);

            // Keeps the gift image's aspect ratio at full screen width; for example a 1080 px
            // screen and a 750 by 600 image give 1080 * 600 / 750 = 864 px.
            int guideHeight = screenWidth * options.outHeight / options.outWidth;
            goToStoreImage = guideDialog.findViewById(R.id.imgbtn_gotogp);
            ImageView imgBg = guideDialog.findViewById(R.id.img_bg);
            ViewGroup.LayoutParams bgParams = imgBg.getLayoutParams();
            bgParams.height = guideHeight;
            bgParams.width = screenWidth;
            imgBg.setLayoutParams(bgParams);

            ViewGroup.LayoutParams layoutParams = goToStoreImage.getLayoutParams();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.main_pack_hover, options);

            // The store button takes 70% of the screen width, 756 px on a 1080 px screen, and its
            // height follows main_pack_hover's proportions, multiplied before dividing so integer
            // rounding happens once.
            layoutParams.width = (int) (screenWidth * 0.7f);
            layoutParams.height = layoutParams.width * options.outHeight / options.outWidth;
            goToStoreImage.setLayoutParams(layoutParams);
            goToStoreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainPack(v);
                }
            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGuideDialog(v);
                }
            });
        } else {
            guideDialog.show();
        }
    }

    private void openMainPack(View view) {
        ConfigReader.openMarket("com.camera.snapfliter", ConfigReader.getMarketUrl(getString(R.string.app_name)));
    }

    private void dismissGuideDialog(View view) {
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
    }


    /**
     * Called by the session to process the waiting frame. The frame is taken and cleared under the
     * lock, detection runs outside it so onFrameAvailable is not blocked, and alignment runs under
     * it again because the SDK callback may swap faceAligner.
     */
    @Override
    public void processPendingFrame(CameraSession session) {
        FrameData frame;
        synchronized (this) {
            frame = pendingFrame;
            pendingFrame = null;
            if (faceTracker == null) {
                faceTracker = new FaceTracker();
            }
        }
        if (frame != null) {
            byte[] image = frame.getBytes();
            // The lite flag is passed to the tracker and may change how detection runs.
            FaceDetectResult result = faceTracker.detect(image, VelviTraApp.isLite());
            synchronized (this) {
                MainActivity.faceInfos = faceAligner.align(result.getData(), result.getWidth(), result.getHeight());
                faceTracker.setFaces(MainActivity.faceInfos);
            }
            // Drawing uses the faces just stored; the frame is released only after it, since the
            // frame is no longer needed once its bytes were used.
            frameUpdateTask.run();
            frame.release();
        }
    }

    /**
     * Synchronized so the frame thread and onCameraReady cannot both create an engine. The first
     * sticker item becomes the initial sticker, which in lite builds is one of the extra items
     * added at the front.
     */
    private synchronized void initStickerEngine() {
        if (stickerEngine == null) {
            StickerAdapter.Item item = stickerItems.get(0);
            stickerEngine = new StickerEngine(getApplicationContext(), null, previewWidth,
                    item.name, cameraView, previewHeight, previewWidth, item.packageBased);
            stickerEngine.setListener(new StickerEngineListener() {
                @Override
                public void onSdkInitialized(boolean success) {
                    // Chooses the alignment method by SDK result: SDM_7PTS on success, CDNN on
                    // failure. The lock matches the one processPendingFrame holds while aligning.
                    synchronized (MainActivity.this) {
                        if (success) {
                            faceAligner = FaceAligner.create(getApplicationContext(), FaceSDK.AlignMethodType.SDM_7PTS);
                        } else {
                            faceAligner = FaceAligner.create(getApplicationContext(), FaceSDK.AlignMethodType.CDNN);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the sticker list from the sticker_icon and sticker_name resources, wires sticker,
     * filter and record handlers, loads the category pager in lite builds and shows the long-press
     * hint once.
     */
    private void initStickerAndFilterViews() {
        this.stickerSelector = new StickerSelector();
        TypedArray array = getResources().obtainTypedArray(R.array.sticker_icon);
        int[] images = new int[array.length()];
        for (int i = 0; i < images.length; i++) {
            images[i] = array.getResourceId(i, 0);
        }
        // A TypedArray must be recycled once read; the same variable is reused below for the
        // filter icons.
        array.recycle();

        // Titles are read by the same index as icons, so sticker_name needs at least as many
        // entries as sticker_icon.
        final String[] titles = getResources().getStringArray(R.array.sticker_name);

        this.stickerItems = new ArrayList<>();

        // Lite builds put the extra items ahead of the built-in ones, which shifts both list
        // positions and the engine's initial sticker.
        if (VelviTraApp.isLite()) {
            StickerAdapter.addExtraItems(stickerItems);
        }

        for (int i = 0; i < images.length; i++) {
            StickerAdapter.Item item = new StickerAdapter.Item();
            item.packageBased = false;
            item.iconRes = images[i];
            item.name = titles[i];
            stickerItems.add(item);
        }

        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerItems, R.layout.face_item);
        mStickerListView.setAdapter(stickerAdapter);
        mStickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (stickerEngine != null) {
                    // Tapping the sticker already in use turns it off: the engine is cleared, the
                    // list selection is removed with -1 and the "none" sticker is set and
                    // announced.
                    if (stickerItems.get(position).name.equals(stickerEngine.getStickerName())) {
                        stickerEngine.clearSticker();
                        stickerAdapter.setSelectedIndex(-1);
                        stickerEngine.setSticker(null,
                                getString(R.string.sticker_none));
                        stickerSelector.notifySelected(view,
                                getString(R.string.sticker_none));
                    } else {
                        // Package-based items are set by name alone; built-in ones with a null
                        // package and their name.
                        if (stickerItems.get(position).packageBased) {
                            stickerEngine.setSticker(
                                    stickerItems.get(position).name);
                        } else {
                            stickerEngine.setSticker(null,
                                    stickerItems.get(position).name);
                        }
                        stickerAdapter.setSelectedIndex(position);
                        stickerSelector.notifySelected(view,
                                stickerItems.get(position).name);

                        Analytics.logEvent("Operation", "Action_Sticker_List",
                                stickerEngine.getStickerName());
                    }
                }
                // Runs even with no engine yet, so the list redraws on every tap.
                stickerAdapter.notifyDataSetChanged();
            }
        });
        mStickerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lite builds swap the bottom toolbar for the category panel with a 200 ms
                // cross-fade. Full builds instead show one of two dialogs, depending on whether
                // the package is installed.
                if (VelviTraApp.isLite()) {
                    mBottomToolbar.setVisibility(View.GONE);
                    layoutCategory.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 1, 0).setDuration(200).start();
                    ObjectAnimator.ofFloat(layoutCategory, "alpha", 0, 1).setDuration(200).start();
                    Analytics.logEvent("Operation", "Action_Sticker_More");
                } else {
                    if (ConfigReader.isInstalled("com.camera.snapfliter")) {
                        showMainPackDialog();
                    } else {
                        showGuideDialog();
                    }
                }
            }
        });

        stickerSelector.setAdapter(stickerAdapter);
        stickerSelector.setListener(this);

        array = getResources().obtainTypedArray(R.array.filter_icon);
        int[] filters = new int[array.length()];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = array.getResourceId(i, 0);
        }
        array.recycle();

        // Filter names are indexed by the same position as filter icons when a filter is created
        // from a tap.
        final String[] filterNames = getResources().getStringArray(R.array.filter_name);

        filterAdapter = new FilterAdapter(getApplicationContext(), filters, R.layout.filter_item);
        // Position 0 starts selected.
        filterAdapter.setSelected(0);

        mFilterListView.setAdapter(filterAdapter);
        mFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapter.setSelected(position);
                filterAdapter.notifyDataSetChanged();
                FilterEffect effectFilter = FilterFactory.create(getApplicationContext(), filterNames[position]);
                // Each tap builds a new effect from the name at that position and hands it to the
                // preview.
                cameraView.setFilter(effectFilter);
            }
        });

        mBtnRecord.setListener(this);

        if (VelviTraApp.isLite()) {
            // A category list saved in prefs wins; with none saved, the bundled list.json asset is
            // used.
            String strStickerListCategory = Prefs.getPref("key_sticker_category", "");
            if (TextUtils.isEmpty(strStickerListCategory)) {
                strStickerListCategory = FileUtils.readAsset(getApplicationContext(), "list.json");
            }
            loadStickerCategories(strStickerListCategory);
        }

        // The long-press hint shows only once: the pref is set to false before the toast.
        if (Prefs.getPref("pref_long_press_toast", true)) {
            Prefs.putPref("pref_long_press_toast", false);
            Toaster.getInstance().show(getString(R.string.long_press_record_tip), Toast.LENGTH_LONG);
        }
    }

    /**
     * Parses the category JSON and drops the entries that should not be shown. It appends a type-3
     * entry per locally listed package, then feeds the same list to both the pager and the tab
     * strip so their positions match.
     */
    private void loadStickerCategories(String strStickerListCategory) {
        List<StickerCategoryEntity> entities = (List<StickerCategoryEntity>) JsonParser.getInstance().parse(strStickerListCategory,
                new TypeToken<List<StickerCategoryEntity>>() {
                }.getType());

        // A parse that yields null leaves an empty list, so only local packages, if any, appear.
        if (entities == null) {
            entities = new ArrayList<>();
        }

        Iterator<StickerCategoryEntity> it = entities.iterator();
        int versionCode = ConfigReader.getVersionCode(getApplicationContext());
        while (it.hasNext()) {
            StickerCategoryEntity item = it.next();
            // Type-2 categories are removed when their package is empty or already installed, so
            // only those not yet installed remain.
            if (item.getT() == 2
                    && (TextUtils.isEmpty(item.getPkg()) || ConfigReader.isInstalled(item.getPkg()))) {
                it.remove();
            } else if (item.getD() != null && !item.getD().isEmpty()) {
                Iterator<StickerDetailEntity> detailEntityIterator = item.getD().iterator();
                while (detailEntityIterator.hasNext()) {
                    StickerDetailEntity detailEntity = detailEntityIterator.next();
                    String versionRangeString = detailEntity.getV();
                    // A detail's "v" field is a version range "min,max" where either side may be
                    // empty. For example with version code 40, ",30" removes it (40 > 30), "50,"
                    // removes it (40 < 50) and "30,50" keeps it. Values that do not match this
                    // pattern are left alone.
                    if (!TextUtils.isEmpty(versionRangeString) && versionRangeString.matches("\\d*,\\d*")) {
                        if (versionRangeString.startsWith(",")
                                && versionCode > Integer.valueOf(versionRangeString.replace(",", ""))
                                || versionRangeString.endsWith(",")
                                && versionCode < Integer.valueOf(versionRangeString.replace(",", ""))
                                || !versionRangeString.startsWith(",")
                                && !versionRangeString.endsWith(",")
                                && (versionCode < Integer.valueOf(versionRangeString.split(",")[0])
                                || versionCode > Integer.valueOf(versionRangeString.split(",")[1]))) {
                            detailEntityIterator.remove();
                        }
                    }
                }
            }
        }

        List<String> packageNames = AssetLocator.listPackages();
        if (packageNames != null && !packageNames.isEmpty()) {
            for (String packageName : packageNames) {
                StickerCategoryEntity item = new StickerCategoryEntity();
                item.setIc(AssetLocator.defaultIcon());
                item.setPkg(packageName);
                item.setT(3);
                entities.add(item);
            }
        }

        stickerCategories = new ArrayList<>(entities.size());
        stickerCategories.addAll(entities);

        categoryPagerAdapter = new CategoryPagerAdapter(stickerCategories, stickerSelector);
        vpCategory.setAdapter(categoryPagerAdapter);

        categoryTabAdapter = new CategoryTabAdapter(getApplicationContext(),
                stickerCategories);
        hlvStickerCategory.setAdapter(categoryTabAdapter);

        // Keeps up to three pages on each side of the current one alive, so swiping between nearby
        // categories does not rebuild them.
        vpCategory.setOffscreenPageLimit(3);
        vpCategory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Analytics.logEvent("Operation", "Action_Sticker_Menu", "MENU" + (position + 1));
                categoryTabAdapter.setSelected(position);
                StickerCategoryEntity entity = stickerCategories.get(position);
                // Selecting a type-2 category that is not installed sends the user to the store,
                // closes the panel and returns the pager to page 0.
                if (entity.getT() == 2 && !ConfigReader.isInstalled(entity.getPkg())) {
                    ConfigReader.openMarket(entity.getPkg(), ConfigReader.getDefaultMarketUrl());
                    hideCategoryPanel();
                    vpCategory.setCurrentItem(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        hlvStickerCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tabs drive the pager by position, which works because both adapters share
                // stickerCategories.
                vpCategory.setCurrentItem(position, true);
            }
        });
    }

    @OnClick(R.id.btn_sticker_store)
    public void gotoStickerStore(View view) {
        Intent intent = new Intent(getApplicationContext(), SticherStoreActivity.class);
        startActivity(intent);
        ConfigReader.applyTransition(this);
    }

    @OnClick(R.id.btn_beauty)
    public void switchBeautyFilter(ImageButton btn) {
        // Toggles the view's beauty effect and refreshes the icon, which also depends on the
        // current aspect ratio.
        beautyEnabled = !beautyEnabled;
        cameraView.setIsBeauty(beautyEnabled);
        updateBeautyIcon();
    }

    /**
     * The "off" icon is white in 16:9, where applyAspectRatio gives the preview no top margin and
     * uses white icons, and black otherwise.
     */
    private void updateBeautyIcon() {
        if (beautyEnabled) {
            mBtnBeauty.setImageResource(R.drawable.beauty_on);
        } else {
            if (cameraController.getAspectRatio() == AspectRatio.RATIO_16_9) {
                mBtnBeauty.setImageResource(R.drawable.beauty_off_white);
            } else {
                mBtnBeauty.setImageResource(R.drawable.beauty_off_black);
            }
        }
    }

    @OnClick(R.id.btnBack)
    public void exit(View view) {
        finish();
    }

    /**
     * Moves to the next supported ratio, for example from names[0] to names[1], and restarts the
     * camera with it. The ratio button stays disabled until onCameraReady re-enables it 150 ms
     * after reopening. Any running recording is cancelled and dropped, since its size no longer
     * matches.
     */
    @OnClick(R.id.btn_aspect_ratio)
    public void switchAspectRatio(View view) {
        // Names are null until the camera first reports ready, and taps before then are ignored.
        if (aspectRatioNames != null) {
            AspectRatio nextAspectRatio = AspectRatio.fromName(aspectRatioNames[++aspectRatioIndex % aspectRatioNames.length]);
            mBtnAspectRatio.setEnabled(false);
            cameraController.setAspectRatio(nextAspectRatio);
            // Clearing previewStarted makes the next onCameraReady lay out the view again and fade
            // it back in after this fade-out.
            previewStarted = false;
            fadeView(cameraView, 100, 1, 0);
            stopCamera();
            cameraView.setFaceCoverBitmap(null);
            startCamera();
            // stopCamera paused the sticker's music.
            if (stickerEngine != null) {
                stickerEngine.resume();
            }
            if (videoRecorder != null) {
                videoRecorder.cancel();
                videoRecorder = null;
            }
        }
    }

    /**
     * Sizes the preview to full width with a height that keeps the preview proportions. For
     * example, a 1080 px wide view with previewWidth 720 and previewHeight 960 gets 1080 * 960 /
     * 720 = 1440 px. 16:9 sits at the top with white icons, and other ratios sit 56 dp down with
     * black icons.
     */
    private void applyAspectRatio(AspectRatio aspectRatio) {
        int height = cameraView.getWidth() * previewHeight / previewWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        if (aspectRatio == AspectRatio.RATIO_16_9) {
            params.topMargin = 0;
            mBtnBack.setImageResource(R.drawable.back_white);
            mBtnCameraSwitch.setImageResource(R.drawable.switch_camera_white);
            mBtnFilter.setImageResource(R.drawable.btn_filter_white);
            mBtnAspectRatio.setImageResource(R.drawable.ratio9_16);
        } else {
            if (aspectRatio == AspectRatio.RATIO_4_3) {
                mBtnAspectRatio.setImageResource(R.drawable.ratio3_4);
            } else {
                mBtnAspectRatio.setImageResource(R.drawable.ratio1_1);
            }
            params.topMargin = (int) ScreenUtils.dpToPx(56);
            mBtnBack.setImageResource(R.drawable.back_black);
            mBtnCameraSwitch.setImageResource(R.drawable.switch_camera_black);
            mBtnFilter.setImageResource(R.drawable.btn_filter_black);
        }
        updateBeautyIcon();
        cameraView.setLayoutParams(params);
    }

    /**
     * Animates the view's alpha between the two values, used with 0 to 1 for fade-in and 1 to 0
     * for fade-out.
     */
    private void fadeView(final View view, long duration, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }


    /**
     * Sets the id to the other facing; the new camera's sizes arrive through onCameraReady. Ids
     * other than front and back are left unchanged, though the switch is still logged.
     */
    @OnClick(R.id.camrea_switch)
    public void switchCamera(View view) {
        if (cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraController.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
            cameraView.setFrontCamera(true);
        } else if (cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraController.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraView.setFrontCamera(false);
        }
        Analytics.logEvent("Operation", "Action_Camera_Switch");
    }

    /**
     * Tracks whether the filter list is shown; dispatchTouchEvent reads it to hide the list on
     * outside taps.
     */
    private boolean filterListVisibleFlag;
    /**
     * Whether the teaching tip may still show. initTeachTip sets it from prefs, and each place
     * that shows the tip clears it.
     */
    private boolean teachTipPending = true;
    /**
     * Streak of false results from the share screen; see onActivityResult.
     */
    private int consecutiveFailures = 0;
    /**
     * Does nothing when the state already matches, so animations are not replayed. Hiding does not
     * set the list to GONE; it slides it 100 dp down and fades the sticker list back in.
     */
    private void setFilterListVisible(boolean visible) {
        if (filterListVisibleFlag != visible) {
            filterListVisibleFlag = visible;
            if (filterListVisibleFlag) {
                mFilterListView.setVisibility(View.VISIBLE);
                mStickerMore.setVisibility(View.INVISIBLE);
                ObjectAnimator.ofFloat(mStickerListView, "alpha", 1, 0).setDuration(200).start();
                ObjectAnimator.ofFloat(mFilterListView, "translationY", ScreenUtils.dpToPx(100), 0).setDuration(300).start();
            } else {
                mStickerMore.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(mStickerListView, "alpha", 0, 1).setDuration(200).start();
                ObjectAnimator.ofFloat(mFilterListView, "translationY", 0, ScreenUtils.dpToPx(100)).setDuration(300).start();
            }
        }
    }

    @OnClick(R.id.filter)
    public void switchFilterClick(View view) {
        setFilterListVisible(true);
    }

    /**
     * Handles taps outside the open panels before any child sees them. On ACTION_DOWN, a tap above
     * the category panel closes it, and a tap above or below the filter list hides that list.
     * Either way the touch is consumed so it does not also focus or press a button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (layoutCategory.isShown()) {
                Rect rect = new Rect();
                layoutCategory.getGlobalVisibleRect(rect);
                if (ev.getY() < rect.top) {
                    hideCategoryPanel();
                    return true;
                }
            } else if (filterListVisibleFlag) {
                Rect rect = new Rect();
                mFilterListView.getGlobalVisibleRect(rect);
                if (ev.getY() < rect.top || ev.getY() > rect.bottom) {
                    setFilterListVisible(false);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Restores the bottom toolbar and hides the category panel with a 200 ms cross-fade, the
     * reverse of the lite "more" click.
     */
    private void hideCategoryPanel() {
        mBottomToolbar.setVisibility(View.VISIBLE);
        layoutCategory.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 0, 1).setDuration(200).start();
        ObjectAnimator.ofFloat(layoutCategory, "alpha", 1, 0).setDuration(200).start();
    }


    /**
     * Stops the tip countdown and builds a recorder with video and audio encoders sized to the
     * preview. It then hides controls that must not change mid-recording, and an IOException is
     * rethrown as a RuntimeException.
     */
    @Override
    public void onRecordStart() {
        cancelTeachTipTimer();

        try {
            videoRecorder = new VideoRecorder();
            // The encoders are created against the recorder and not stored here;
            // videoEncoderListener hands the video one to the view when it starts.
            new VideoEncoder(videoRecorder, videoEncoderListener, previewWidth, previewHeight);
            new AudioEncoder(videoRecorder, videoEncoderListener);
            videoRecorder.prepare();
            videoRecorder.start();
            mBtnAspectRatio.setEnabled(false);
            mTopToolbar.setVisibility(View.GONE);
            mBtnFilter.setVisibility(View.GONE);
            mStickerMore.setVisibility(View.INVISIBLE);
            mBtnCameraSwitch.setVisibility(View.GONE);
            mStickerListView.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Start Recording Exception");
        }
    }

    /**
     * Restores the controls hidden in onRecordStart, then stops the recorder. A recording longer
     * than 800 is opened in the share screen with request code 1000. A shorter one is dropped and
     * treated as a photo by setting captureRequested.
     */
    @Override
    public void onRecordFinish(int recordingTime) {
        mTopToolbar.setVisibility(View.VISIBLE);
        mBtnFilter.setVisibility(View.VISIBLE);
        mBtnCameraSwitch.setVisibility(View.VISIBLE);
        mStickerListView.setVisibility(View.VISIBLE);
        mStickerMore.setVisibility(View.VISIBLE);
        mBtnAspectRatio.setEnabled(true);

        if (videoRecorder != null) {
            videoRecorder.stop();
            if (recordingTime > 800) {
                if (stickerEngine != null) {
                    String strRatioInfo = "";
                    // Builds a log string such as "PACKAGE-p|STRICKER-s|RATIO-" followed by the
                    // current ratio name for package "p" and sticker "s".
                    strRatioInfo += (stickerEngine.getPackageName() == null ? "PACKAGE-MAIN" : "PACKAGE-" + stickerEngine.getPackageName()) +
                            (stickerEngine.getStickerName() == null ? "STRICKER-NONE" : "|STRICKER-" + stickerEngine.getStickerName()) +
                            "|RATIO-" + aspectRatioNames[aspectRatioIndex % aspectRatioNames.length];
                    if (cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        strRatioInfo += "|CAMERA-BACK";
                    } else if (cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        strRatioInfo += "|CAMERA-FRONT";
                    }
                    Analytics.logEvent("Operation", "Action_Camera_Video", strRatioInfo);
                }

                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                intent.putExtra("video_play_path", videoRecorder.getOutputPath());
                intent.putExtra("ext_from", 0);
                intent.putExtra("ext_sticker", stickerEngine.getStickerName());
                // Cleared before leaving so a later ratio switch does not cancel a finished
                // recording.
                videoRecorder = null;
                startActivityForResult(intent, 1000); // ShareActivity requests
            } else {
                captureRequested = true;
            }
        }
    }

    /**
     * Stops the tip countdown and flags the next processed frame for capture, then logs the same
     * package, sticker, ratio and camera string as video recording.
     */
    @Override
    public void onTakePhoto() {
        cancelTeachTipTimer();

        captureRequested = true;

        if (stickerEngine != null) {
            String strRatioInfo = "";
            strRatioInfo += (stickerEngine.getPackageName() == null ? "PACKAGE-MAIN" : "PACKAGE-" + stickerEngine.getPackageName()) +
                    (stickerEngine.getStickerName() == null ? "STRICKER-NONE" : "|STRICKER-" + stickerEngine.getStickerName()) +
                    "|RATIO-" + aspectRatioNames[aspectRatioIndex % aspectRatioNames.length];
            if (cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                strRatioInfo += "|CAMERA-BACK";
            } else if (cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                strRatioInfo += "|CAMERA-FRONT";
            }
            Analytics.logEvent("Operation", "Action_Camera_Photo", strRatioInfo);
        }
    }

    /**
     * Focuses only once the preview has started and the controller is ready; earlier taps are
     * dropped. Each call cancels the previous pending request and posts a new one after 100 ms, so
     * only the last of several quick taps takes effect.
     */
    private void focusAt(final float x, final float y) {
        if (previewStarted && cameraController.isReady()) {
            if (pendingFocusTask != null) {
                cameraView.removeCallbacks(pendingFocusTask);
            }

            pendingFocusTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        focusIndicator.showAt(x, y);
                        // The indicator takes y from the screen's top, the camera within the preview.
                        cameraController.focusAt(x, y - cameraView.getTop(), cameraView.getWidth(), cameraView.getHeight());
                    } catch (Exception e) {
                        // Focus failures are logged and swallowed so a failed focus does not crash
                        // the UI thread.
                        e.printStackTrace();
                    }
                }
            };

            cameraView.postDelayed(pendingFocusTask, 100);
        }
    }

    /**
     * Forwards the device orientation in degrees to the face tracker; enabled in onResume and
     * disabled in onPause. Readings before the tracker exists are ignored.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (faceTracker != null) {
                faceTracker.setOrientation(orientation);
            }
        }
    }


    /**
     * A failed home ad hides its entry button; errors from either ad are logged.
     */
    @Override
    public void onAdError(Ad ad, AdError error) {
        if (ad == homeInterstitialAd) {
            mBtnAd.setVisibility(View.GONE);
        }
        Log.d("giftAd", "onError: " + error.getMessage());
    }

    /**
     * A loaded home ad reveals its entry button. A loaded result-back ad is shown in a reused
     * dialog, and the count and time from checkResultBackAd are saved to prefs for the daily
     * limit.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == homeInterstitialAd) {
            mBtnAd.setVisibility(View.VISIBLE);
            Log.d("MainonAdLoaded", "giftAd: " + ad.getName());
        } else if (ad == resultBackAd) {
            if (resultBackAdDialog == null) {
                resultBackAdDialog = new WatermarkTaskDialog(hostActivity, false);
            }
            resultBackAdDialog.show();
            resultBackAdDialog.setAd(resultBackAd);
            resultBackAdShownCount += 1;
            lastResultBackAdTime = currentTimeMillis;
            Prefs.putPref("pref_result_quit_ad_count", Integer.valueOf(resultBackAdShownCount));
            Prefs.putPref("pref_result_quit_ad_time", lastResultBackAdTime);
            Analytics.logEvent("Operation", "Action_Ad_ResultBack_Show");

            Log.d("MainonAdLoaded", "resultBackAd: " + ad.getName());
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ad == homeInterstitialAd) {
            Analytics.logEvent("Operation", "Action_Ad_HomeIntersti_Click");
        } else if (ad == resultBackAd) {
            Analytics.logEvent("Operation", "Action_Ad_ResultBack_Click");
        }
    }

    /**
     * Lets the GL view feed the video encoder only while that encoder is running; audio encoders
     * are ignored here.
     */
    private final Encoder.Listener videoEncoderListener = new Encoder.Listener() {
        @Override
        public void onEncoderStarted(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onEncoderStopped(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder(null);
            }
        }
    };

    /**
     * Shows the teaching tip after 10000 ms (10 s) if it is still pending. The Handler is created
     * on the calling thread, the UI thread from onResume, so the timer thread's message shows the
     * dialog there. A new Timer is made each time because a cancelled one cannot be reused.
     */
    private void startTeachTipTimer() {
        if (!teachTipPending) {
            return;
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        teachTipDialog.show();
                        teachTipPending = false;
                        break;
                    default:
                        break;

                }
            }
        };

        teachTipTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1000);
            }
        };

        teachTipTimer = new Timer();
        teachTipTimer.schedule(teachTipTask, 10000);
    }

    /**
     * Stops both the timer and its task; called from onPause, onRecordStart and onTakePhoto so the
     * tip does not interrupt capture.
     */
    private void cancelTeachTipTimer() {
        if (teachTipTimer != null) {
            teachTipTimer.cancel();
        }
        if (teachTipTask != null) {
            teachTipTask.cancel();
        }
    }

    /**
     * Reads the tip state pref: 0 makes the tip pending and leaves the pref at 0, any other value
     * disables it. A stored 1 becomes 2 and a stored 2 becomes 0, so a disabled state lasts
     * through two launches before the tip returns.
     */
    private void initTeachTip() {
        if (teachTipDialog == null) {
            teachTipDialog = new TeachTipDialog(hostActivity);
        }
        int tipShow = Prefs.getPref("pref_teach_tip", Integer.valueOf(0));
        if (tipShow == 0) {
            teachTipPending = true;
        } else {
            teachTipPending = false;
        }
        if (tipShow == 1) {
            Prefs.putPref("pref_teach_tip", Integer.valueOf(2));
        } else if (tipShow == 2) {
            Prefs.putPref("pref_teach_tip", Integer.valueOf(0));
        }
    }

    /**
     * Decides whether to ask for a result-back ad, allowing up to 3 per day spaced at least 20
     * minutes apart. For example, with a count of 1 and the last ad 25 minutes ago (1500000 >
     * 1200000 ms) it asks again; with a count of 3 it waits until a full day has passed. After
     * more than a day the count and time are reset to zero first. With no in-memory count, the
     * saved count is used.
     */
    private void checkResultBackAd() {
        currentTimeMillis = System.currentTimeMillis();
        // Loads the saved time only once; if none was ever saved it stays 0, so the one-day branch
        // below fires on first use.
        if (lastResultBackAdTime == 0) {
            lastResultBackAdTime = Prefs.getPref("pref_result_quit_ad_time", 0L);
        }
        if (currentTimeMillis - lastResultBackAdTime > oneDayMillis) {
            resultBackAdShownCount = 0;
            lastResultBackAdTime = 0;
            Prefs.putPref("pref_result_quit_ad_count", Integer.valueOf(0));
            Prefs.putPref("pref_result_quit_ad_time", 0L);
            resultBackAd.show();
            Log.d("isShowResultBackAd", "more than one day...");
        } else if (resultBackAdShownCount == 3) {
            Log.d("isShowResultBackAd", "resultBackAdCount == 3");
        } else if (resultBackAdShownCount > 0 && resultBackAdShownCount < 3
                && currentTimeMillis - lastResultBackAdTime > adTimeIntervalMillis) {
            resultBackAd.show();
            Log.d("isShowResultBackAd", "resultBackAdCount: " + resultBackAdShownCount + " -- AdTimeInterval: " + (currentTimeMillis - lastResultBackAdTime));
        } else {
            resultBackAdShownCount = Prefs.getPref("pref_result_quit_ad_count", Integer.valueOf(0));
            if (resultBackAdShownCount == 0) {
                resultBackAd.show();
                Log.d("isShowResultBackAd", "pref Count: " + resultBackAdShownCount);
            } else if (resultBackAdShownCount < 3 && currentTimeMillis - lastResultBackAdTime > adTimeIntervalMillis) {
                resultBackAd.show();
                Log.d("isShowResultBackAd", "pref Count: " + resultBackAdShownCount +" -- AdTimeInterval: " + (currentTimeMillis - lastResultBackAdTime));
            }
        }
    }
}

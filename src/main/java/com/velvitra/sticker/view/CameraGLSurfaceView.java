/*
 * Draws each camera frame from a SurfaceTexture through a shader that applies the filter's 3×3
 * colour matrix, plus a beauty blend while a face is seen. The face cover bitmap is then blended
 * on top. Setters on other threads only write volatile fields, which onDrawFrame on the GL thread
 * reads once per frame. Rendering happens on demand, for new camera frames and photo requests.
 * While an encoder is set or a photo is pending, the finished frame is read back and passed to the
 * encoder or saved as a PNG before the share screen opens.
 */
package com.velvitra.sticker.view;

import static android.opengl.GLES20.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.bear.sticker.R;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.filter.effect.FilterEffect;
import com.velvitra.filter.effect.FilterFactory;
import com.velvitra.recorder.VideoEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The camera preview through the filter (and beauty), face cover on top. Members set state; the renderer reads it. */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Passes positions through and maps texture coordinates by uTex: the SurfaceTexture's matrix
     * for the camera, IDENTITY for the cover.
     */
    private static final String VERTEX = "attribute vec4 aPos;attribute vec2 aTex;uniform mat4 uTex;varying vec2 v;"
            + "void main(){gl_Position=aPos;v=(uTex*vec4(aTex,0.,1.)).xy;}";
    // Beauty blends each pixel with two diagonal neighbours.
    private static final String CAMERA = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;"
            + "uniform samplerExternalOES s;uniform mat3 uColor;uniform float uBeauty;uniform vec2 uStep;varying vec2 v;void main(){"
            + "vec3 c=texture2D(s,v).rgb,b=(texture2D(s,v+uStep).rgb+texture2D(s,v-uStep).rgb)*.5;gl_FragColor=vec4(uColor*mix(c,b,uBeauty),1.);}";
    private static final String COVER = "precision mediump float;uniform sampler2D s;varying vec2 v;void main(){gl_FragColor=texture2D(s,v);}";
    // Corners BL, BR, TL, TR. The camera coordinates turn the landscape frame upright as FaceTracker does.
    private static final FloatBuffer QUAD = buffer(-1, -1, 1, -1, -1, 1, 1, 1), CAMERA_TEX = buffer(1, 0, 1, 1, 0, 0, 0, 1),
            MIRROR_TEX = buffer(1, 1, 1, 0, 0, 1, 0, 0), COVER_TEX = buffer(0, 1, 1, 1, 0, 0, 1, 0);
    /**
     * NO_FILTER is the 3×3 identity for uColor and leaves colours unchanged; IDENTITY is the 4×4
     * one for uTex.
     */
    private static final float[] NO_FILTER = {1, 0, 0, 0, 1, 0, 0, 0, 1}, IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private final float[] texMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    /**
     * Texture and program ids are valid only on the GL thread after onSurfaceCreated; the preview
     * sizes set uStep.
     */
    private int textureId, coverTexture, cameraProgram, coverProgram, previewWidth, previewHeight;
    private FilterChangeListener filterChangeListener;
    /**
     * Written from other threads and read once per frame on the GL thread.
     */
    private volatile FilterEffect filter;
    private volatile boolean beauty = true, cameraOpen, frontCamera;
    private volatile Bitmap faceCover;
    private volatile FaceInfo[] faceInfos;
    private volatile VideoEncoder videoEncoder;
    private volatile Activity captureActivity;
    private volatile String captureSticker;
    private float downX, downY;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        // The context version must be set before setRenderer, which GLSurfaceView accepts only
        // once, so init is called once.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Made detached so that the camera can use it before the GL surface exists.
        surfaceTexture = new SurfaceTexture(false);
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only on these requests and on explicit
        // requestRender calls.
        surfaceTexture.setOnFrameAvailableListener(st -> requestRender());
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setFilterChangeListener(FilterChangeListener listener) {
        filterChangeListener = listener;
    }

    public void setFilter(FilterEffect filter) {
        this.filter = filter;
    }

    public void setIsBeauty(boolean beauty) {
        this.beauty = beauty;
    }

    public void setFaceCoverBitmap(Bitmap bitmap) {
        faceCover = bitmap;
    }

    public void setFaceInfos(FaceInfo[] faces) {
        faceInfos = faces;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setCameraOpenStatus(boolean open) {
        cameraOpen = open;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setVideoEncoder(VideoEncoder encoder) {
        videoEncoder = encoder;
    }

    /** Saves the next rendered frame as a photo and opens the share screen with it. */
    public void setSticker(Activity activity, String stickerName) {
        // The sticker is written before the activity; the renderer checks the activity first, so
        // once it sees one, the sticker is already set.
        captureSticker = stickerName;
        captureActivity = activity;
        // Renders at once, so the photo does not wait for the next camera frame.
        requestRender();
    }

    /** A horizontal swipe over a fifth of the width steps the filter: leftwards to the next one. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            // On a view 1080 px wide the threshold is 216 px; a release 300 px left and 100 px
            // down passes both tests and moves to the next filter.
            if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > 2 * Math.abs(e.getY() - downY)) {
                String[] names = getResources().getStringArray(R.array.filter_name);
                // With 10 names, index 9 moving leftwards wraps to 0; moving rightwards adds 9, so
                // index 0 goes to 9. No filter counts as index 0.
                int index = ((filter == null ? 0 : filter.index) + (dx < 0 ? 1 : names.length - 1)) % names.length;
                setFilter(FilterFactory.create(getContext(), names[index]));
                // Called without a null check, so a listener must be set before the first swipe.
                filterChangeListener.onFilterSelected(index);
            }
        }
        // Consuming every event, the down included, is what lets the up of the same gesture arrive
        // here.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] t = new int[2];
        glGenTextures(2, t, 0);
        textureId = t[0];
        coverTexture = t[1];
        // Binds the detached SurfaceTexture from init to the new external texture, so camera
        // frames land in textureId.
        surfaceTexture.attachToGLContext(textureId);
        glBindTexture(GL_TEXTURE_2D, coverTexture);
        // The cover texture has no mipmaps, so without a non-mipmap minifying filter it would be
        // incomplete and sample black.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        cameraProgram = program(CAMERA);
        coverProgram = program(COVER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        glClear(GL_COLOR_BUFFER_BIT);
        if (cameraOpen) {
            // Latches the newest camera frame; while the camera is closed this is skipped and only
            // the clear colour lies under the cover.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            glUseProgram(cameraProgram);
            glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // Filter and faces are read once, so this frame uses one value of each.
            FilterEffect f = filter;
            FaceInfo[] faces = faceInfos;
            glUniformMatrix3fv(glGetUniformLocation(cameraProgram, "uColor"), 1, false, f == null ? NO_FILTER : f.matrix, 0);
            // Smoothing is for skin: only while a face is in view.
            glUniform1f(glGetUniformLocation(cameraProgram, "uBeauty"), beauty && faces != null && faces.length > 0 ? .6f : 0);
            // The neighbour offset for the beauty blend, with the preview sizes swapped: for 1280
            // by 720 it is (2/720, 2/1280).
            glUniform2f(glGetUniformLocation(cameraProgram, "uStep"), 2f / previewHeight, 2f / previewWidth);
            // The front camera uses mirrored texture coordinates.
            draw(cameraProgram, texMatrix, frontCamera ? MIRROR_TEX : CAMERA_TEX);
        }
        Bitmap cover = faceCover;
        if (cover != null) {
            glUseProgram(coverProgram);
            glBindTexture(GL_TEXTURE_2D, coverTexture);
            // Uploaded on every frame, because the bitmap may be replaced or drawn into at any
            // time.
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, cover, 0);
            glEnable(GL_BLEND);
            // ONE for the source suits premultiplied alpha, which is how Android bitmaps hold
            // their pixels.
            glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
            // COVER_TEX puts the bitmap's first row at the top of the view.
            draw(coverProgram, IDENTITY, COVER_TEX);
            glDisable(GL_BLEND);
        }
        VideoEncoder encoder = videoEncoder;
        Activity activity = captureActivity;
        if (encoder != null || activity != null) {
            Bitmap frame = readFrame();
            if (encoder != null) {
                encoder.encodeFrame(frame);
            }
            if (activity != null) {
                // Cleared before saving, so each request yields one photo; a later setSticker can
                // queue another.
                captureActivity = null;
                capture(activity, captureSticker, frame);
            }
        }
    }

    private Bitmap readFrame() {
        // Reads the whole view, so a view of 1080 by 1920 costs 8,294,400 bytes per frame.
        int w = getWidth(), h = getHeight();
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
        // Runs on the GL thread after drawing and before the buffers are swapped, so it reads this
        // frame.
        glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        Bitmap raw = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        // glReadPixels returns the bottom row first, so the copy is flipped to put the top row
        // first.
        flip.preScale(1, -1);
        return Bitmap.createBitmap(raw, 0, 0, w, h, flip, false);
    }

    private void capture(Activity activity, String sticker, Bitmap frame) {
        File file = new File(activity.getFilesDir(), "photo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write is logged, and the share screen is not opened.
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class).putExtra("video_play_path", file.getPath())
                .putExtra("ext_from", 1).putExtra("ext_sticker", sticker);
        // The renderer runs on the GL thread, so the activity is started on the UI thread; its
        // result returns with request code 1000.
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, 1000));
    }

    private static void draw(int program, float[] texMatrix, FloatBuffer tex) {
        glUniformMatrix4fv(glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        // Binds aPos to the fixed quad and aTex to the given corners, both read from client-side
        // buffers.
        for (int i = 0; i < 2; i++) {
            int a = glGetAttribLocation(program, i == 0 ? "aPos" : "aTex");
            glEnableVertexAttribArray(a);
            glVertexAttribPointer(a, 2, GL_FLOAT, false, 0, i == 0 ? QUAD : tex);
        }
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Compiles the shared vertex shader with the given fragment shader and returns the linked
     * program's id.
     */
    private static int program(String fragment) {
        int p = glCreateProgram();
        String[] sources = {VERTEX, fragment};
        for (int i = 0; i < 2; i++) {
            int s = glCreateShader(i == 0 ? GL_VERTEX_SHADER : GL_FRAGMENT_SHADER);
            glShaderSource(s, sources[i]);
            glCompileShader(s);
            glAttachShader(p, s);
        }
        glLinkProgram(p);
        return p;
    }

    private static FloatBuffer buffer(float... values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position is reset to 0 so that glVertexAttribPointer reads from the first value.
        b.put(values).position(0);
        return b;
    }
}

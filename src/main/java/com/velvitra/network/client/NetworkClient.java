/*
 * Downloads text or files from URLs resolved against the server_url resource, on a two-thread
 * pool, and posts each result or error to the main thread through a Callback. The singleton reads
 * server_url through VelviTraApp, so it must first be used after the application's onCreate.
 * cancelAll stops the pool, starts a fresh one and clears results already posted.
 */
package com.velvitra.network.client;

import android.os.Handler;
import android.os.Looper;

import com.camera.bear.sticker.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches from the content server on a small pool; results come back on the main thread.
 */
public class NetworkClient {
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    private static NetworkClient instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not final because cancelAll replaces it.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    // Package-private so that tests can point it at their own server.
    String baseUrl = VelviTraApp.getContext().getString(R.string.server_url);

    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /** url is relative to server_url or absolute. */
    public void fetchText(String url, Callback<String> callback) {
        fetch(url, null, callback);
    }

    public void fetchFile(String url, File file, Callback<File> callback) {
        fetch(url, file, callback);
    }

    @SuppressWarnings("unchecked")
    private void fetch(String url, File file, Callback callback) {
        executor.execute(() -> {
            Runnable result;
            // new URL(base, url) keeps an absolute url as it is and resolves a relative one
            // against baseUrl.
            try (InputStream in = new URL(new URL(baseUrl), url).openStream();
                 OutputStream out = file != null ? new FileOutputStream(file) : new ByteArrayOutputStream()) {
                FileUtils.copy(in, out);
                // Text is decoded as UTF-8.
                Object value = file != null ? file : ((ByteArrayOutputStream) out).toString("UTF-8");
                result = () -> callback.onSuccess(value);
            } catch (Exception e) {
                result = () -> callback.onFailure(e);
            }
            // shutdownNow interrupts running tasks, so a call cut off by cancelAll posts nothing.
            if (!Thread.currentThread().isInterrupted()) {
                handler.post(result);
            }
        });
    }

    /** Drops queued and running calls and the results not yet delivered. */
    public synchronized void cancelAll() {
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(2);
        // A null token removes every result posted so far on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Puts an image into an ImageView using a pool of worker threads. For each load, the worker checks
 * FileCache and, on a miss, fetches the bytes and stores them. It then decodes the cached file and
 * passes the bitmap to PluginHost.post, which sets it on the view. Asset urls are read from the
 * app's assets and every other url through java.net.URL. The single instance shares the pool and
 * the cache with all callers.
 */
package com.prirara.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PluginHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from http, https, file and file:///android_asset/ urls, kept in FileCache.
 */
public class ImageLoader {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final ImageLoader instance = new ImageLoader();
    /**
     * At most two loads run at the same time; any further ones wait in the pool's queue in call
     * order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Fetches and decodes off the main thread, then sets the image on the main thread.
     */
    public void load(final String url, final ImageView imageView) {
        // A null url leaves the view exactly as it was, with no task queued.
        if (url == null) {
            return;
        }
        final FileCache cache = FileCache.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A file already in the cache is decoded directly, so a url is fetched only
                    // while it has no cached file.
                    if (!cache.isCached(url)) {
                        cache.put(url, fetch(url));
                    }
                    // BitmapFactory.decodeFile returns null for a file it cannot decode, and that
                    // null is what the view then receives.
                    final Bitmap bitmap = BitmapFactory.decodeFile(cache.getFile(url).getPath());
                    PluginHost.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure (network, missing asset, write or rename) ends up here, and the
                    // view keeps its previous image.
                    Logger.logError(e);
                }
            }
        });
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = url.startsWith(ASSET_PREFIX)
                ? AppContextHolder.context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                : new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1, holding the whole body in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }
}

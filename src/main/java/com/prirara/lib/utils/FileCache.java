package com.prirara.lib.utils;

import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PurchaseConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files fetched from urls, kept in PurchaseConfig.iconCacheDir under
 * FileNameHelper.toCacheName(the last part of the url).
 */
public class FileCache {

    private static final FileCache instance = new FileCache();

    public static FileCache getInstance() {
        if (PurchaseConfig.iconCacheDir == null) {
            PurchaseConfig.iconCacheDir = new File(AppContextHolder.context.getCacheDir(), "adboost_icons").getPath() + File.separator;
        }
        return instance;
    }

    public boolean isCached(String url) {
        return url != null && getFile(url).isFile();
    }

    public File getFile(String url) {
        return new File(PurchaseConfig.iconCacheDir + FileNameHelper.toCacheName(url.substring(url.lastIndexOf('/') + 1)));
    }

    /**
     * Written to a temporary file first, so a reader never sees half a file.
     */
    public void put(String url, byte[] data) throws IOException {
        File file = getFile(url);
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }
}

/*
 * A process-wide, in-memory list of scans that getInstance creates lazily. The first call, and
 * only that one, deletes the entries in the app's external files directory before it builds the
 * empty instance. Files left from earlier runs are dropped, while items added after that stay only
 * in memory.
 */
package com.mimevan.print.scan;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Caches scans in memory; the external files directory is cleared on first access */
public class ScanCache {
    private static ScanCache instance = null;
    private List<ScanItem> scans = new ArrayList<>();

    public static ScanCache getInstance(Context context) {
        if (instance == null) {
            clearCache(context);
            instance = new ScanCache();
        }
        return instance;
    }
    public List<ScanItem> getScans() {
        // Returns the live list, so changes a caller makes affect the cache directly.
        return scans;
    }

    public void addScan(ScanItem scan) {
        scans.add(scan);
    }

    /**
     * Deletes only the direct entries of the directory, not the directory itself.
     */
    private static void clearCache(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        File[] files = externalFilesDir.listFiles();
        for(File file:files) {
            file.delete();
        }
    }
}

/*
 * Measures free and total space on the device and resolves the directories used for files, backups
 * and cache. Free space comes from app-specific external storage when it is mounted, otherwise
 * from internal files storage, and uses the Application held by BaseManager. The file and backup
 * directory paths are computed once and held in static fields for the rest of the process. The
 * File-returning helpers join a subfolder onto those cached paths and can create it.
 */
package com.fenlazo;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    private static final String TAG = "StorageUtils";
    /**
     * When set above zero this value is returned by getAvailableStorage() in place of the measured
     * figure.
     */
    public static long fakeStorage = -1;
    private static String cachedResult;
    private static String backupResult;

    // Total size of the data partition in decimal GB
    public static long getTotalStorage() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSizeLong();
            long blockCount = statFs.getBlockCountLong();
            // Result is in whole decimal gigabytes, e.g. 4096-byte blocks times 15,625,000 blocks
            // gives 64; the free-space methods below return bytes.
            return blockSize * blockCount / 1000 / 1000 / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getAvailableStorage() {
        if (fakeStorage > 0) {
            return fakeStorage;
        }

        // A RuntimeException from BaseManager before init, or from a missing directory, is caught
        // and the method falls through to return 0.
        if (isSdCardWriteAble()) {
            try {
                File sdDir = BaseManager.getApplication().getExternalFilesDir("");
                return getAvailableStorage(sdDir);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File phoneDir = BaseManager.getApplication().getFilesDir();
                return getAvailableStorage(phoneDir);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static long getAvailableStorage(File path) {
        if (path == null || !path.exists()) {
            return 0;
        }
        StatFs sf = new StatFs(path.getAbsolutePath());
        long blockSize = sf.getBlockSizeLong();
        long availableBlocks = sf.getAvailableBlocksLong();
        // Free space counts only blocks available to the app, not blocks reserved for the system.
        return blockSize * availableBlocks;
    }

    //是否至少有10M可用空间
    public static boolean checkAvailableStorage() {
        // 10485760 bytes is 10 × 1024 × 1024.
        return getAvailableStorage() >= 10485760L;
    }

    public static boolean isSdCardWriteAble() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    public static File getDiskFileDir(Context context, String mediaDir) {
        return getDiskFileDir(context, mediaDir, true);
    }

    public static File getDiskFileDir(Context context, String mediaDir, boolean mkdirs) {
        String path = getDiskFileDir(context);
        File file = new File(path, mediaDir);
        if (mkdirs && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 存放在 /Android/obb/ 目录中
     */
    public static File getDiskBackupFileDir(Context context, String mediaDir) {
        return getDiskBackupFileDir(context, mediaDir, true);
    }

    /**
     * 存放在 /Android/obb/ 目录中
     */
    public static File getDiskBackupFileDir(Context context, String mediaDir, boolean mkdirs) {
        String path = getDiskBackupFileDir(context);
        File file = new File(path, mediaDir);
        if (mkdirs && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 存放在 /Android/obb/ 目录中
     */
    public static String getDiskBackupFileDir(Context context) {
        // A non-null path is cached on first success and reused even if a different Context is
        // passed or storage is later unmounted.
        if (backupResult != null) {
            return backupResult;
        }
        String path = null;
        if (isSdCardWriteAble()) {
            try {
                path = context.getObbDir().getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null result is stored too, but since null counts as not cached the lookup runs again
        // next time.
        backupResult = path;
        return path;
    }


    public static String getDiskFileDir(Context context) {
        if (cachedResult != null) {
            return cachedResult;
        }
        String path = null;
        if (isSdCardWriteAble()) {
            try {
                path = context.getExternalFilesDir("").getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Falls back to internal files storage when external storage is unmounted or its lookup
        // threw, including when context is null.
        if (path == null && context != null && context.getFilesDir() != null) {
            path = context.getFilesDir().getPath();
        }
        cachedResult = path;
        return path;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String path = null;
        if (isSdCardWriteAble()) {
            try {
                // getExternalCacheDir() can return null; the resulting exception is caught so the
                // internal cache directory below is used instead.
                path = context.getExternalCacheDir().getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (path == null) {
            path = context.getCacheDir().getPath();
        }

        return new File(path, uniqueName);
    }
}

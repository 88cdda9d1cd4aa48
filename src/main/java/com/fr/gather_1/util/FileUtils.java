/*
 * Builds paths under a fixed folder on external storage, and creates, deletes and writes files
 * there. It also saves bitmaps as JPEG and maps a Uri to a file path. Failures are logged through
 * Logger and not thrown, so callers learn of them only from a null path or a missing file.
 * closeQuietly is package-private and is also used by RecordFileHelper.
 */
package com.fr.gather_1.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作。所有相对路径都位于应用的存储根目录之下。
 */
public class FileUtils {

    /**
     * @return 应用的存储根目录（与崩溃日志同在 YCGather_gather_1/files 之下）
     */
    public static File getRootDir() {
        // Resolved again on every call, so it follows the current external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "YCGather_gather_1/files");
    }

    /**
     * 取得根目录下的文件，并创建其所在的文件夹
     */
    public static File getFile(String dirPath, String fileName) {
        File dir = new File(getRootDir(), dirPath);
        if (!dir.exists()) {
            // The File is returned whether or not mkdirs succeeds; the file itself is never
            // created here.
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static void deleteFile(String dirPath, String fileName) {
        // Unlike getFile, this creates no folders; a missing file or folder is simply ignored.
        File file = new File(new File(getRootDir(), dirPath), fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除根目录下的文件夹及其中的全部文件
     */
    public static void deleteDirectory(String dirPath) {
        delete(new File(getRootDir(), dirPath));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children are deleted
        // first because File.delete does not remove a directory that still has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 以JPEG格式保存位图（不回收位图）
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        saveBitmap(bitmap, new File(path));
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 out of 100; the bitmap is left as it is for the caller to use or recycle.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Logger.error("saveBitmap", e);
        } finally {
            // Runs whether or not the write succeeded, so the stream is released even after an
            // IOException.
            closeQuietly(out);
        }
    }

    /**
     * 取得Uri对应的文件路径：file:// 直接取路径，content:// 查询媒体库的 DATA 列（查不到时为null）
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for; a null cursor or an empty result leaves the path
            // null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            Logger.error("getPathFromUri: " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * A null argument is ignored, so finally blocks can call this before the stream was ever
     * opened.
     */
    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger.error("close", e);
            }
        }
    }
}

package com.lordavia.electrodrumpad.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Helpers for choosing storage directories, changing file permissions and mapping extensions to
 * MIME types.
 */
public class FileUtils {
    // 扩展名到 MIME 类型的映射
    public static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        // 视频类型
        MIME_TYPES.put("avi", "video/x-msvideo");
        // Keys are lowercase extensions without the dot, so lookups must be normalised first. Some
        // types are shared, such as "mov" and "qt", or "mp3" and "mpga".
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("qt", "video/quicktime");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mpeg", "video/mpeg");
        // 声音类型
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mpga", "audio/mpeg");
        MIME_TYPES.put("pcm", "audio/x-pcm");
        MIME_TYPES.put("ra", "audio/x-pn-realaudio");
        MIME_TYPES.put("snd", "audio/basic");
        MIME_TYPES.put("wav", "audio/x-wav");
        // 图片类型
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("pbm", "image/x-portable-bitmap");
        MIME_TYPES.put("pgm", "image/x-portable-graymap");
        MIME_TYPES.put("pict", "image/pict");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("pnm", "image/x-portable-anymap");
        MIME_TYPES.put("pntg", "image/x-macpaint");
        MIME_TYPES.put("ppm", "image/x-portable-pixmap");
        MIME_TYPES.put("ras", "image/x-cmu-raster");
        MIME_TYPES.put("tiff", "image/tiff");
        MIME_TYPES.put("wbmp", "image/vnd.wap.wbmp");
        // 文档类型
        MIME_TYPES.put("txt", "text/plain");
        //office 2007 以上版本 文档类型
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        //office 2007 以下版本 文档类型
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        //压缩文件类型
        MIME_TYPES.put("zip", "application/zip");
        //pdf类型
        MIME_TYPES.put("pdf", "application/pdf");
    }


    /**
     * Get a usable storage directory (external files dir if available, internal otherwise).
     *
     * @param context    The context to use
     * @param uniqueName The directory name
     * @return The storage dir
     */
    public static File getStorageDir(Context context, String uniqueName) {
        // Use the external files dir when media is mounted and the dir exists,
        // otherwise use the internal dir
        File fileDir = null;
        // The state string is compared ignoring case. The external dir is used only when storage
        // is mounted.
        final String externalStorageState = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equalsIgnoreCase(externalStorageState)) {
            fileDir = context.getExternalFilesDir(uniqueName);
        }
        // getExternalFilesDir can return null, or a path that isn't an existing directory. In
        // either case the private app directory from getDir is used, and getDir creates it if
        // needed.
        if (fileDir == null || !fileDir.exists() || !fileDir.isDirectory()) {
            fileDir = context.getDir(uniqueName, Context.MODE_PRIVATE);
        }
        return fileDir;
    }

    /**
     * 递归执行 chmod，错误输出为空时返回 true
     */
    public static boolean setPermissions(String permission, File path) {
        // A missing path returns false without running chmod.
        if (!path.exists()) return false;
        // Example: permission "755" on /data/x runs "chmod -R 755 /data/x". Each argument is passed
        // as it is, so a path with spaces stays one argument.
        String[] command = {"chmod", "-R", permission, path.getAbsolutePath()};
        Runtime runtime = Runtime.getRuntime();
        InputStream inputStream = null;
        Process p = null;
        try {
            p = runtime.exec(command);
            inputStream = p.getErrorStream();
            // Success means the first read of stderr hits end of stream, so chmod wrote nothing
            // there. The exit code is not checked, and this read blocks until output arrives or
            // the stream closes.
            if (inputStream.read() == -1) {
                return true;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
            }
            // Closes the process's other streams too.
            if (p != null) p.destroy();
        }
        // Any output on stderr counts as failure.
        return false;
    }
}

package com.lordavia.electrodrumpad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.electrodrumpad.sound.AudioFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture with the app's logo mark (the one the video screen's ivLogo shows) drawn in its
 * corner, into the temp dir. The path is returned, or null when it could not be written.
 */
public class ImageUtils {

    public static String saveToFile(Context context, String imagePath) {
        return saveWithLogo(context, BitmapFactory.decodeFile(imagePath));
    }

    public static String saveToFile(Context context, int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Unscaled, as the video screen decodes its default picture.
        options.inDensity = 480;
        options.inTargetDensity = 480;
        return saveWithLogo(context, BitmapFactory.decodeResource(context.getResources(), drawableRes, options));
    }

    private static String saveWithLogo(Context context, Bitmap picture) {
        Bitmap marked = picture.copy(Bitmap.Config.ARGB_8888, true);
        int width = marked.getWidth(), height = marked.getHeight();
        // Bottom right, a fifth of the picture's width, as ivLogo sits on the picture.
        int size = width / 5, margin = width / 40;
        Drawable logo = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
        logo.setBounds(width - margin - size, height - margin - size, width - margin, height - margin);
        logo.draw(new Canvas(marked));
        File file = new File(AudioFiles.getTempDir(context), "logo_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            marked.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.warn("ImageUtils", "saveToFile error", e);
            return null;
        }
        return file.getAbsolutePath();
    }
}

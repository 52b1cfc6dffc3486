package com.lordavia.electrodrumpad.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;

/**
 * Puts video thumbnails into image views; the thumbnail is made on the app's executor.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Loader loader = new Loader();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Loader getLoader() {
        return loader;
    }

    public static class Loader {

        public void display(final String path, final ImageView imageView) {
            // The tag marks the path last asked for, so a recycled row keeps only its own thumbnail.
            imageView.setTag(path);
            imageView.setImageDrawable(null);
            ElectronicMusicPadsApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    ElectronicMusicPadsApp.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(thumbnail);
                            }
                        }
                    });
                }
            });
        }
    }
}

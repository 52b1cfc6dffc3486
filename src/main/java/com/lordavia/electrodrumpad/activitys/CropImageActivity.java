/*
 * Crops a picture to the video's 1280:720 proportion. onCreate decodes the picture and hands it to
 * CropView, which draws it with the frame. The static frame method computes that rectangle, so the
 * outline on screen and the saved pixels come from the same calculation. Leaving without a saved
 * crop sets no result, so the caller sees RESULT_CANCELED.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.electrodrumpad.sound.AudioFiles;
import com.lordavia.electrodrumpad.sound.BitmapVideoWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture of the intent's data with a crop frame in the video's proportion. Confirm
 * saves the framed part into the temp dir and returns its path in EXTRA_CROP_RESULT.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Logger.warn("CropImageActivity", "open image error", e);
        }
        // Null when the stream could not be opened or decoded; the activity then closes with no
        // result.
        if (picture == null) {
            finish();
            return;
        }
        ((CropView) findViewById(R.id.cropView)).picture = picture;
        findViewById(R.id.butCropCancel).setOnClickListener(this);
        findViewById(R.id.butCropConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel falls through to finish with no result set.
        if (v.getId() == R.id.butCropConfirm) {
            // In picture pixels, the same rectangle that CropView outlines on screen.
            Rect frame = frame(picture);
            Bitmap crop = Bitmap.createBitmap(picture, frame.left, frame.top, frame.width(), frame.height());
            // The timestamp in the name gives each crop its own file.
            File file = new File(AudioFiles.getTempDir(this), "crop_" + System.currentTimeMillis() + ".png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                crop.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // Set only after the PNG is written; if the write fails, the activity still closes
                // but reports canceled.
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_CROP_RESULT", file.getAbsolutePath()));
            } catch (IOException e) {
                Logger.warn("CropImageActivity", "save crop error", e);
            }
        }
        finish();
    }

    /**
     * The largest centred rectangle of the video's proportion inside the picture.
     */
    static Rect frame(Bitmap picture) {
        // The width is limited by the picture's own width or by the width its height allows.
        // Example, 1000x1000: min(1000, 1777) = 1000, height 1000*720/1280 = 562, top (1000-562)/2
        // = 219, giving (0,219)-(1000,781). Example, 4000x1000: width 1777, height 999, left 1111,
        // top 0.
        int width = Math.min(picture.getWidth(), picture.getHeight() * BitmapVideoWriter.WIDTH / BitmapVideoWriter.HEIGHT);
        int height = width * BitmapVideoWriter.HEIGHT / BitmapVideoWriter.WIDTH;
        int left = (picture.getWidth() - width) / 2, top = (picture.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Draws the picture fitted in the middle and the crop frame on it.
     */
    public static class CropView extends View {
        private final Paint paint = new Paint();
        private Bitmap picture;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fits the whole picture inside the view. Example: a 1080x1920 view and a 2000x1000
            // picture give scale 0.54, a 1080x540 image shifted down (1920-540)/2 = 690.
            float scale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
            canvas.translate((getWidth() - picture.getWidth() * scale) / 2, (getHeight() - picture.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(picture, 0, 0, null);
            // The canvas is scaled, so dividing by scale keeps the outline 4 screen pixels wide.
            paint.setStrokeWidth(4 / scale);
            // Drawn in bitmap coordinates under the same transform, so the frame lines up with the
            // picture.
            canvas.drawRect(frame(picture), paint);
        }
    }
}

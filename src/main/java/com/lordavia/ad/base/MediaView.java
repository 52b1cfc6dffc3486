package com.lordavia.ad.base;

import android.content.Context;
import android.view.View;

/**
 * View of a video ad. No network here hands one out, so it plays nothing.
 */
public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    /**
     * Nothing plays, so the listener is never called.
     */
    public void setLordaviaMediaViewListener(MediaViewListener listener) {
    }

    public interface MediaViewListener {
        void onPlayStart();

        void onPlayEnd();

        void onPlayError();
    }
}

package com.lordavia.ad.base.config;

import android.view.View;

import com.lordavia.ad.base.NativeAd;

/**
 * One native placement: its id, type and layout, plus the state of its load, its waiting
 * listener and a loaded view that no listener has taken yet. Configs with the same placement id
 * are equal.
 */
public class NativeAdConfig {

    public enum Type { TYPE_FACEBOOK_SMALL, TYPE_FACEBOOK_ALL }

    private final String placementId;
    private final Type type;
    private int layoutRes;
    private View cachedView;
    private long loadedTime;
    private NativeAd.NativeAdListener listener;
    private boolean loading;

    public NativeAdConfig(String placementId, Type type) {
        this.placementId = placementId;
        this.type = type;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public Type getType() {
        return type;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    /**
     * Hands the cached view over once: the cache is empty afterwards.
     */
    public View getCachedView() {
        View view = cachedView;
        cachedView = null;
        return view;
    }

    /**
     * Offers the view to the listener. A view it refuses, or one with no listener to take it, is
     * kept for the next request.
     */
    public void showCachedView(View view, long loadedTime) {
        this.loadedTime = loadedTime;
        cachedView = listener != null && listener.canDisplay(view) ? null : view;
    }

    public void setListener(NativeAd.NativeAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NativeAdConfig && placementId.equals(((NativeAdConfig) o).placementId);
    }

    @Override
    public int hashCode() {
        return placementId.hashCode();
    }
}

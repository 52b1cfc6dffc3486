package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.model.AdSlot;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.utils.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows its items in batches and mixes native
 * ad views in between them when ads are enabled.
 */
public class AdListAdapter<T> extends RecyclerView.Adapter {

    /**
     * The base adapter treats every row as an ad. Subclasses return their own type for data rows
     * and defer here for View rows.
     */
    private static final int AD_VIEW_TYPE = 1;

    final LayoutInflater inflater;
    protected AdSlot adSlot;
    /**
     * This many data items move from pendingItems to items per load. Subclasses may change it in
     * their constructor before setData.
     */
    protected int batchSize = 12;

    // The list of data objects currently in this data set.
    private List<Object> items = new ArrayList<>();

    /**
     * Data items not yet shown. This list is filled only when ads are enabled.
     */
    private List<Object> pendingItems = new ArrayList<>();

    /**
     * Set once per setData and never decremented, so it keeps the original count. With 30 items
     * and a batch of 12 it stays 30, and further batches stay enabled.
     */
    private int pendingTotal = 0;//剩余未加载的Item
    private boolean adsEnabled = true;
    private Context context;

    /**
     * Standard constructor.
     *
     * @param context The context for this adapter
     */
    AdListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read once here, so a later change to the ad setting does not affect this adapter.
        adsEnabled = ElectronicMusicPadsApp.shouldShowAds();
    }

    /**
     * 加载数据
     *
     * @param objects Resets the items
     */
    public void setData(List<T> objects) {
        items.clear();
        if (adsEnabled) {
            // With ads enabled, rows are released in batches through loadAds instead of all at
            // once.
            pendingItems.clear();
            if (objects != null) {
                pendingItems.addAll(objects);
            }
            pendingTotal = pendingItems.size();
            // A returned ad view is placed ahead of the first batch. If the ad only arrives later,
            // canDisplay places it after the first row.
            loadAds(0, AdManager.getInstance().getAdView(adSlot, new NativeAd.NativeAdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public boolean canDisplay(View adView) {

                    Logger.debug("onLoadAdView setData  adView:" + adView);
                    if (adView != null) {
                        return insertView(0, adView);
                    }
                    return false;
                }
            }));
        } else {
            if (objects != null) {
                items.addAll(objects);
            }
            notifyDataSetChanged();
        }
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Creates a ViewHolder that hosts an ad view.
     *
     * @param parent The parent ViewGroup for the RecyclerView.
     * @param viewType The view type of the item.
     *
     * @return The ViewHolder for an ad item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(getLayoutId(), parent, false);
        return new AdViewHolder(view);
    }

    /**
     * Places the ad view of an ad item and loads the next batch
     * when the last item is bound.
     *
     * @param holder The ViewHolder to prepare for displaying the item.
     * @param index The index of the item in this RecyclerView adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        final int viewType = holder.getItemViewType();
        if (viewType == AD_VIEW_TYPE) {
            AdViewHolder adVh = (AdViewHolder) holder;
            // Ad rows hold the View itself in items.
            View view = (View) items.get(index);


            //这里移除广告父控件
            // AdView 从Adapter中绑定到自己的Holder（这里是AdViewHolder）之前，先从原有的Parent中移除。
            // 防止发生 child alread has parent 的问题
            if (view.getParent() != null && view.getParent() instanceof LinearLayout) {
                ((LinearLayout) view.getParent()).removeAllViews();
            }


            // A recycled holder may still show its previous ad, so it is cleared first.
            adVh.root.removeAllViews();
            adVh.root.addView(view);
        }

        // Only when the original total exceeded one batch does binding the last row append the
        // next batch.
        if (adsEnabled && pendingTotal > batchSize) {
            if (index == items.size() - 1) {
                loadAdsAfter(index + 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int index) {
        Object obj = items.get(index);
        // Ad rows yield null. Subclasses rely on this to tell ad rows from data rows.
        if (obj instanceof View) return null;
        return (T) obj;
    }

    /**
     * Position 0 places the ad at index 1 so a data row stays first, or at 0 if the list is empty.
     * Any other position inserts only inside the current list; false means the ad was not shown.
     */
    private boolean insertView(final int position, View adView) {
        if (position == 0) {
            if (items.size() > 0) {
                items.add(1, adView);
                notifyItemInserted(1);
            } else {
                items.add(adView);
                notifyItemInserted(0);
            }
            return true;
        } else {
            if (items.size() > position) {
                items.add(position, adView);
                notifyItemInserted(position);
                return true;
            }
        }
        return false;
    }


    private void loadAdsAfter(final int position) {
        loadAds(position, null);
    }

    private void loadAds(final int position, View adView) {
        // When every pending item has been shown, nothing more is appended. An empty setData still
        // runs through so the list gets refreshed.
        if (pendingTotal > 0) {
            if (pendingItems.size() == 0) return;
        }
        // The first batch refreshes the whole list
        boolean insertRange = position != 0;
        // Rows appended in this call: one for the ad, or zero when no ad view is available.
        int num = 1;
        if (position > 0) {
            adView = AdManager.getInstance().getAdView(adSlot, new NativeAd.NativeAdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public boolean canDisplay(View adView) {
                    Logger.debug("onLoadAdView position:" + position);
                    return insertView(position, adView);
                }
            });
            if (adView != null) {
                Logger.debug("getAdView ad:" + adView + " position=" + position);
                // Appended at the end, ahead of this batch, so the ad lands at the requested
                // position.
                items.add(adView);
            } else {
                num = 0;
            }
        } else {
            Logger.debug("getAdView adView:" + adView);
            if (adView != null) {
                items.add(adView);
            } else {
                num = 0;
            }
        }


        // Uses strictly greater than. With 30 pending and a batch of 12, calls move 12, then 12,
        // then the last 6. Exactly 12 pending all move in the else branch.
        if (pendingItems.size() > batchSize) {
            for (int i = 0; i < batchSize; i++) {
                items.add(pendingItems.remove(0));
                num++;
            }
        } else {
            num += pendingItems.size();
            items.addAll(pendingItems);
            pendingItems.clear();
        }
        final int finalNum = num;
        // Posted instead of called directly because this can run inside onBindViewHolder, where
        // RecyclerView does not accept change notifications. Handler() needs a Looper on the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (insertRange) {
                    // With 13 rows shown, an ad plus 12 items gives notifyItemRangeInserted(13,
                    // 13).
                    notifyItemRangeInserted(position, finalNum);
                } else {
                    notifyDataSetChanged();
                }
            }
        }, 3);

    }

    protected int getLayoutId() {
        return R.layout.express_ad_view_item;
    }

    @Override
    public int getItemViewType(int position) {
        return AD_VIEW_TYPE;
    }

    /**
     * A very simple ViewHolder that acts as a convenience for single ad view that
     * can be inserted into the RecyclerView adapter.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        // There needs to be a root element for the ViewHolder to actually work.
        LinearLayout root;

        AdViewHolder(View view) {
            super(view);
            // Every ad layout must contain a LinearLayout with id root.
            root = (LinearLayout) view.findViewById(R.id.root);
        }
    }
}

package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordavia.ad.base.Logger;

/**
 * The LinearLayoutManager of the audio and video lists. AdListAdapter changes its rows first and
 * posts the notification a moment later, so a layout in between sees rows that RecyclerView does
 * not know yet; that layout is skipped, and the posted notification lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("layout before the adapter's notification: " + e.getMessage());
        }
    }
}

package com.lordavia.ad.base.reward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A prize on the wheel: its icon and title in the slot, and its weight in the draw.
 */
public abstract class Reward {
    private int iconRes;
    private int titleRes;
    /**
     * Weight in the draw: a slot is drawn with chance weight / (sum of all slots' weights), so a
     * weight of 0 is never drawn.
     */
    private int weight;

    public Reward(int iconRes, int titleRes, int weight) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.weight = weight;
    }

    /**
     * Null when the icon resource is 0.
     */
    public Drawable getIcon(Context context) {
        return iconRes == 0 ? null : ContextCompat.getDrawable(context, iconRes);
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public int getWeight() {
        return weight;
    }
}

/*
 * Carries an app prize's dialog name, description and icon, and its store package, as fields set
 * one by one after construction; each stays 0 or null until its setter is called.
 */
package com.lordavia.ad.base.reward;

/**
 * One of the maker's apps: name, description and icon for its dialog, package for its store page.
 */
public class AppReward extends Reward {
    private int nameRes;
    private int descRes;
    /**
     * A field of this class, apart from the icon passed to the constructor: setIconRes changes
     * what getIconRes returns, but Reward.getIcon still draws the constructor's icon in the slot.
     */
    private int iconRes;
    private String packageName;

    public AppReward(int iconRes, int titleRes, int weight) {
        super(iconRes, titleRes, weight);
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getDescRes() {
        return descRes;
    }

    public void setDescRes(int descRes) {
        this.descRes = descRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

/*
 * Shows a bottom-sheet exit confirmation whose content depends on whether the user should still be
 * asked for a rating. onCreateView picks one of two modes from a stored preference, the adFree
 * flag and the app channel: an exit-only mode that also requests a native ad for the exit
 * placement, or a rate-or-exit mode with the ad area hidden. onStart then pins the dialog window
 * to the bottom at full width, and getTheme supplies the sheet style. In both modes the cancel
 * button dismisses the dialog and finishes the hosting activity.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.market.MarketHelper;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.utils.AdManager;
import com.lordavia.electrodrumpad.utils.Analytics;

public class ExitDialogFragment extends DialogFragment {
    /**
     * Filled either at once from getAdView's return value or later from the canDisplay callback,
     * so it is kept as a field the listener can reach.
     */
    LinearLayout adContainer;
    private boolean adFree;

    /**
     * The flag is read only while onCreateView builds the view, so set it before the layout is inflated.
     * Changing it afterwards has no effect on a sheet already built.
     */
    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_exit,container,false);
        Button sureButton= (Button) view.findViewById(R.id.btn_sure);
        Button cancelButton= (Button) view.findViewById(R.id.btn_cancel);
        adContainer = (LinearLayout) view.findViewById(R.id.lvAds);
        SharedPreferences prefs =getActivity().getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // Exit-only mode is chosen when any one of three things holds: the flag stored under
        // isCommentedKey, the adFree flag, or the free channel. Otherwise the rating prompt is
        // shown.
        if (prefs.getBoolean(PrefKeys.isCommentedKey,false)||adFree|| ElectronicMusicPadsApp.isFreeChannel()){
            // In exit-only mode the cancel button is relabelled and becomes the single action that
            // leaves the app.
            sureButton.setVisibility(View.GONE);
            cancelButton.setText(R.string.sure_exit_app);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
           });
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
            // An ad can arrive two ways: returned at once as loadedAdView, or delivered later through
            // canDisplay. Both paths put it into adContainer and make the container visible.
            View loadedAdView= AdManager.getInstance().getAdView(AdManager.AD_PLACEMENT_EXIT, new NativeAd.NativeAdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public boolean canDisplay(View adView) {
                    // When isRemoving() is true the ad is declined: nothing is added and false goes back to
                    // the ad library.
                    if (isRemoving()){
                        return false;
                    }
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            if(loadedAdView!=null){
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(loadedAdView);
            }
        }else {
            // Going to the store rating page only dismisses the sheet and leaves the activity
            // open; only the cancel button below finishes it.
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketHelper.rateApp(getActivity());
                    Analytics.getInstance().trackEvent("点击","去评论-退出","");
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            // No ad is requested in this mode, so the container stays hidden.
            adContainer.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, so the window is
        // only resized when one exists. MATCH_PARENT with WRAP_CONTENT gives a full-width sheet as
        // tall as its content.
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

}

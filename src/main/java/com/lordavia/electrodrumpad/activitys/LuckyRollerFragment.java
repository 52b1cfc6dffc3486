/*
 * Builds a prize wheel from the reward list held by RewardManager, blinks a light image over it,
 * and spins the wheel when the pointer image is tapped. bindViews places each reward's icon and
 * title around the wheel at its slot angle, with a divider between neighbouring slots. A tap asks
 * RewardManager for a random slot and turn count and animates the wheel so that slot ends at the
 * 0° position. When the animation ends, the listener fetches that reward and hands it to a
 * type-specific helper. targetIndex and currentAngle carry state from one spin to the next; a
 * Timer thread drives the blink by messaging a Handler, and onDestroyView stops both.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.reward.AppReward;
import com.lordavia.ad.base.reward.CouponReward;
import com.lordavia.ad.base.reward.NoAdReward;
import com.lordavia.ad.base.reward.Reward;
import com.lordavia.ad.base.reward.ThankYouReward;
import com.lordavia.ad.base.lottery.RewardManager;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.widget.AppPromoRewardHelper;
import com.lordavia.electrodrumpad.widget.CouponRewardHelper;
import com.lordavia.electrodrumpad.widget.NoAdRewardHelper;
import com.lordavia.electrodrumpad.widget.ThankYouRewardHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LuckyRollerFragment extends Fragment {

    private ImageView lightView;
    private ImageView pointView;
    private FrameLayout mainWheel;
    private FrameLayout rollerContainer;
    private boolean lightOn = true;
    private float density;
    /**
     * Degrees in 0..359 at which the last spin came to rest; the next animation starts from here
     * so the wheel does not jump back to 0.
     */
    private int currentAngle = 0;
    /**
     * Slot chosen by the spin in progress, read again by spinListener when the animation ends.
     */
    private int targetIndex;
    private List<Reward> prizes;
    /**
     * Built without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment; the timer thread only sends what 0, and all view changes happen
     * here.
     */
    private Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                if (lightOn) {
                    lightView.setVisibility(View.INVISIBLE);
                    lightOn = false;
                } else {
                    lightView.setVisibility(View.VISIBLE);
                    lightOn = true;
                }
            }
        }
    };
    private SharedPreferences prefs;
    /**
     * Started with each view and cancelled with it, so one timer blinks the light at a time.
     */
    private Timer blinkTimer;

    public static LuckyRollerFragment newInstance() {
        return new LuckyRollerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is only non-null once the fragment is attached, which onCreate relies on.
        prefs = getContext().getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // All radii and widths below are in dp and are multiplied by this scale to get pixels.
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fgt_lucky_roller, container, false);

        bindViews(root);

        // Called for each created view, paired with the cancel in onDestroyView.
        startLightBlink();

        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("点击", "转动抽奖盘", "");
                int extraTimes = RewardManager.getInstance().getRandomTurns();
                int rewardIndex = RewardManager.getInstance().getRandomIndex();
                // Saved for onAnimationEnd, which runs after this click handler has returned.
                targetIndex = rewardIndex;

                // whole turns plus the offset that brings the chosen slot under the pointer
                int targetAngle = 360 - rewardIndex * 360 / prizes.size();
                int finalTarget = targetAngle + extraTimes * 360;

                // Pivot is the wheel's own centre; starting from currentAngle keeps the drawn
                // wheel continuous between spins.
                RotateAnimation rotate = new RotateAnimation(currentAngle, finalTarget,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                // With 5 extra turns and target 240, finalTarget is 2040 and the stored rest angle
                // is 2040 % 360 = 240.
                currentAngle = finalTarget % 360;

                // targetAngle / 360 is integer division, so it adds one extra 500 ms unit only
                // when targetAngle is 360 (index 0); 5 turns at index 2 last 2500 ms, at index 0
                // they last 3000 ms.
                rotate.setDuration((extraTimes + targetAngle / 360) * 500L);
                // Keeps the final rotation drawn after the animation ends; without it the wheel
                // would snap back to its unrotated layout.
                rotate.setFillAfter(true);
                rotate.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
                rotate.setAnimationListener(spinListener);

                mainWheel.startAnimation(rotate);
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer first stops new ticks, then removing queued messages keeps a late
        // tick from toggling a view that is gone.
        blinkTimer.cancel();
        blinkHandler.removeMessages(0);
    }

    private void bindViews(View root) {
        lightView = (ImageView) root.findViewById(R.id.light);
        pointView = (ImageView) root.findViewById(R.id.point);
        mainWheel = (FrameLayout) root.findViewById(R.id.main_wheel);
        rollerContainer = (FrameLayout) root.findViewById(R.id.fgt_lucky_roller);

        prizes = RewardManager.getInstance().getRewards();
        int unitSlotCount = prizes.size();
        // Float division, so 7 prizes give about 51.43° slots without truncation.
        float unitAngle = 360f / unitSlotCount;

        for (int i = 0; i < prizes.size(); i++) {
            Reward reward = prizes.get(i);
            float pieceAngle = unitAngle * i;
            addPrize(reward, pieceAngle);
            // Offset by half a slot so each divider falls on the boundary between slot i and slot
            // i+1.
            addDivider(pieceAngle + unitAngle / 2);
        }
    }

    private void addPrize(Reward reward, float incidence) {
        Drawable icon = reward.getIcon(getContext());
        String name = reward.getTitle(getContext());

        // Positions use angle 0 at the top, growing clockwise: x = r·sin, y = −r·cos, so 90° lands
        // r dp to the right of centre.
        double ra = Math.toRadians(incidence);

        if (icon != null) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(icon);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            iv.setRotation(incidence);
            if (incidence > 0) {
                // Icons sit 105 dp from centre, further out than titles (87 dp), with dividers
                // between them at 94 dp.
                float r = 105;
                iv.setTranslationX((float) (r * Math.sin(ra)) * density);
                iv.setTranslationY(-(float) (r * Math.cos(ra)) * density);
            } else {
                // Same result the sine/cosine formula gives at 0°, since sin 0 = 0 and cos 0 = 1.
                iv.setTranslationY(-105 * density);
            }
            mainWheel.addView(iv, params);
        }

        TextView tv = new TextView(getContext());
        tv.setText(name);
        // A fixed 70 dp width with at most two lines keeps long titles wrapped inside one slot.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (70 * density), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(2);
        mainWheel.addView(tv, params);
        tv.setRotation(incidence);
        tv.setTextSize(11);
        tv.setTextColor(Color.WHITE);

        if (incidence > 0) {
            float r = 87;
            tv.setTranslationX((float) (r * Math.sin(ra)) * density);
            tv.setTranslationY(-(float) (r * Math.cos(ra)) * density);
        } else {
            tv.setTranslationY(-87 * density);
        }
    }

    private void addDivider(float incidence) {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.wheel_divider);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        iv.setRotation(incidence);
        mainWheel.addView(iv, params);

        double ra = Math.toRadians(incidence);

        if (incidence > 0) {
            float r = 94;
            iv.setTranslationX((float) (r * Math.sin(ra)) * density);
            iv.setTranslationY(-(float) (r * Math.cos(ra)) * density);
        } else {
            iv.setTranslationY(-94 * density);
        }
    }

    private void startLightBlink() {
        blinkTimer = new Timer();
        // No initial delay and a 500 ms period; while lightOn is true, the first tick hides the
        // light at once.
        blinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                blinkHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    private Animation.AnimationListener spinListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The reward is looked up through RewardManager by index rather than from the prizes
            // list.
            Reward reward = RewardManager.getInstance().getReward(targetIndex);
            dispatchReward(reward);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void dispatchReward(Reward reward) {
        // A reward matching none of the four type checks below produces no action.
        if (reward instanceof AppReward) {
            showAppReward((AppReward) reward);
        } else if (reward instanceof ThankYouReward) {
            showThankYouReward((ThankYouReward) reward);
        } else if (reward instanceof NoAdReward) {
            NoAdReward noAd = (NoAdReward) reward;

            long duration = noAd.getDurationMillis();
            // Stored as an absolute epoch time: a one-day reward won at time T saves T + 86400000.
            long expire = System.currentTimeMillis() + duration;
            SharedPreferences.Editor editor = prefs.edit();
            // Replaces any earlier expiry rather than adding to it.
            editor.putLong("KEY_NO_AD_EXPIRE", expire);
            editor.apply();

            showNoAdReward(getContext(), noAd);
        } else if (reward instanceof CouponReward) {
            showCouponReward((CouponReward) reward);
        }
    }

    private void showCouponReward(CouponReward reward) {
        CouponRewardHelper.show(getFragmentManager(), reward);
    }

    private void showNoAdReward(Context context, NoAdReward reward) {
        NoAdRewardHelper.show(context, getFragmentManager(), reward);
    }

    private void showThankYouReward(ThankYouReward reward) {
        ThankYouRewardHelper.show(getFragmentManager(), reward);
    }

    private void showAppReward(AppReward reward) {
        AppPromoRewardHelper.show(getContext(), getFragmentManager(), reward);
    }

}

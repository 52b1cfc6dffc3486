/*
 * Screen that hosts LuckyRollerFragment in its container.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drumpad.launcherpad.djpad.R;

/**
 * Holds the prize wheel.
 */
public class LuckyRollerAct extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lucky_roller);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second wheel.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lucky_roller_container, LuckyRollerFragment.newInstance()).commit();
        }
    }
}

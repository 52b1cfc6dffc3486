/*
 * Checks that each BroadcastHelper send reaches only the receivers registered for it, once, and
 * that none arrive after unregistering. Recorder stores the actions it receives in order, and
 * sendAll sends all four then idles the looper to deliver them.
 */
package com.lordavia.electrodrumpad.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastHelperTest {

    private static class Recorder extends BroadcastReceiver {
        final List<String> actions = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    }

    private static void sendAll() {
        BroadcastHelper.sendRemoveAd();
        BroadcastHelper.sendRemoveLogo();
        BroadcastHelper.sendRateBroadcast();
        BroadcastHelper.notifyChanged();
        // Sends are queued on the main looper, so idle delivers them before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachSendReachesItsReceiversOnce() {
        // Registered like MainActivity, SettingsFragment and a remove-ad-only screen.
        Recorder both = new Recorder(), purchases = new Recorder(), adOnly = new Recorder();
        // both is registered through register and registerLocal and expects all four actions once,
        // in send order; purchases expects remove-ad and remove-logo, and adOnly only remove-ad.
        BroadcastHelper.register(both);
        BroadcastHelper.registerLocal(both);
        BroadcastHelper.registerRemoveAdReceiver(purchases);
        BroadcastHelper.registerRemoveLogoReceiver(purchases);
        BroadcastHelper.registerRemoveAdReceiver(adOnly);
        sendAll();
        assertEquals(Arrays.asList(BroadcastHelper.ACTION_REMOVE_AD, BroadcastHelper.ACTION_REMOVE_LOGO,
                BroadcastHelper.ACTION_HIDE_LOCK, BroadcastHelper.ACTION_AUDIO_CHANGED), both.actions);
        assertEquals(Arrays.asList(BroadcastHelper.ACTION_REMOVE_AD, BroadcastHelper.ACTION_REMOVE_LOGO), purchases.actions);
        assertEquals(Arrays.asList(BroadcastHelper.ACTION_REMOVE_AD), adOnly.actions);

        BroadcastHelper.unregister(both);
        BroadcastHelper.unregister(purchases);
        BroadcastHelper.unregister(adOnly);
        sendAll();
        // One unregister per receiver stops every registration it had: the counts stay 4, 2 and 1.
        assertEquals(4, both.actions.size());
        assertEquals(2, purchases.actions.size());
        assertEquals(1, adOnly.actions.size());
    }
}

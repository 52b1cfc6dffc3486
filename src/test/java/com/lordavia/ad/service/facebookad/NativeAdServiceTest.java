/*
 * Runs NativeAdService under Robolectric with a listener that records every view offered to
 * canDisplay and accepts or refuses it by the accept flag. Loads deliver their views on the main
 * looper, so the tests idle it before counting offers. The first test follows one view from
 * refusal into the service's cache, out to the next request, and into a listener-less request. The
 * second shows that a config never registered with addInitAd is registered and loaded on first
 * request.
 */
package com.lordavia.ad.service.facebookad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.config.NativeAdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdServiceTest {

    /**
     * Every view offered through canDisplay, in order, including refused ones.
     */
    private final List<View> shown = new ArrayList<>();
    /**
     * Starts false, so offers are refused until a test sets it.
     */
    private boolean accept;

    private final NativeAd.NativeAdListener listener = new NativeAd.NativeAdListener() {
        @Override
        public boolean canDisplay(View view) {
            shown.add(view);
            return accept;
        }

        @Override
        public void onAdLoaded() {
        }
    };

    @Test
    public void refusedViewIsCachedAndHandedOverOnce() {
        NativeAdService service = new NativeAdService(false, RuntimeEnvironment.getApplication());
        NativeAdConfig config = new NativeAdConfig("p", NativeAdConfig.Type.TYPE_FACEBOOK_SMALL);
        config.setLayoutRes(R.layout.list_ad_small_view);
        service.addInitAd(config);

        // Nothing is ready: the load's view arrives through canDisplay, which refuses it.
        assertNull(service.getAdView(config, listener));
        // Runs the load's delivery; without this idle, shown would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());

        // The refused view is returned at once to the next request, and only to that one.
        assertSame(shown.get(0), service.getAdView(config, listener));
        assertNull(service.getAdView(config, listener));
        // The second null request started another load, whose view is offered and refused in turn,
        // making two offers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.size());

        // A request without a listener shows the cached view through the listener waiting on
        // the config, and gets nothing back.
        accept = true;
        assertNull(service.getAdView(config, null));
        // With accept now true, the cached view is offered once more.
        assertEquals(3, shown.size());
        assertSame(shown.get(1), shown.get(2));
        // The cache was emptied by that hand-over, and no load has delivered yet, so nothing comes
        // back.
        assertNull(service.getAdView(config, listener));
    }

    @Test
    public void unregisteredConfigIsAddedAndLoaded() {
        NativeAdService service = new NativeAdService(false, RuntimeEnvironment.getApplication());
        NativeAdConfig config = new NativeAdConfig("q", NativeAdConfig.Type.TYPE_FACEBOOK_ALL);
        config.setLayoutRes(R.layout.native_splash_facebook_ad);
        accept = true;
        // The config was never passed to addInitAd; the request itself has to register and load
        // it.
        assertNull(service.getAdView(config, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        // The offered view must contain an id from the layout set on this config.
        assertNotNull(shown.get(0).findViewById(R.id.root));
    }
}

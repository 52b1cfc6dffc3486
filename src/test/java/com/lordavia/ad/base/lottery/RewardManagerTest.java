/*
 * Checks RewardManager's draw against fixed slot lists. The manager is a singleton, so each test
 * calls setup() with its own rewards first, and the tests do not depend on their order. The first
 * test checks the share that each weight gets; the second checks that a list slot hands out its
 * apps.
 */
package com.lordavia.ad.base.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordavia.ad.base.reward.AppListReward;
import com.lordavia.ad.base.reward.AppReward;
import com.lordavia.ad.base.reward.Reward;
import com.lordavia.ad.base.reward.ThankYouReward;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RewardManagerTest {

    @Test
    public void drawGivesSlotsInProportionToTheirWeightAndNeverAWeightOfZero() {
        RewardManager manager = RewardManager.getInstance();
        // The weights are 0, 1, 3 and 0, so index 2 should win 3 draws in 4 and index 1 should win
        // the rest.
        manager.setup(null, "p", "k", "u", Arrays.<Reward>asList(new ThankYouReward(0, 0, 0),
                new ThankYouReward(0, 0, 1), new ThankYouReward(0, 0, 3), new ThankYouReward(0, 0, 0)));
        int[] counts = new int[4];
        for (int i = 0; i < 4000; i++) {
            counts[manager.getRandomIndex()]++;
        }
        // The slots with weight 0 at both ends must never be drawn, whatever the random sequence.
        assertEquals(0, counts[0]);
        assertEquals(0, counts[3]);
        // expected 3000 of 4000, standard deviation about 27
        assertTrue(counts[2] + " of 4000", counts[2] > 2800 && counts[2] < 3200);
    }

    @Test
    public void appListSlotGivesOneOfItsApps() {
        // A single slot with weight 1 that holds three apps.
        AppListReward list = new AppListReward(0, 0, 1);
        List<AppReward> apps = Arrays.asList(new AppReward(0, 0, 0), new AppReward(0, 0, 0), new AppReward(0, 0, 0));
        for (AppReward app : apps) {
            list.addAppReward(app);
        }
        RewardManager manager = RewardManager.getInstance();
        manager.setup(null, "p", "k", "u", Arrays.<Reward>asList(list));
        Set<Reward> given = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            given.add(manager.getReward(0));
        }
        // All three apps must have turned up across the 100 draws on slot 0, and nothing else.
        assertEquals(new HashSet<Reward>(apps), given);
    }
}

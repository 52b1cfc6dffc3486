/*
 * Checks how AudioAdapter releases a long take list in batches with an ad row: setData shows the
 * first batch, and binding the current last row releases the next. With 30 takes the counts go 13,
 * 26, 33, each step adding takes plus one null ad item, and stop at 33. With the remove-ad flag
 * set, a new adapter shows all 30 takes and no ad row.
 */
package com.lordavia.electrodrumpad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.lordavia.electrodrumpad.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdListAdapterTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity
     * and empty file list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<File> files = new ArrayList<>();

    @Test
    public void releasesBatchesEachWithAnAdAsTheLastRowIsBound() {
        for (int i = 0; i < 30; i++) files.add(new File("take" + i + ".wav"));
        AudioAdapter adapter = new AudioAdapter(activity);
        adapter.setData(files);
        idle();
        // 12 takes, the ad after the first.
        assertEquals(13, adapter.getItemCount());
        assertNull(adapter.getItem(1));
        bindLast(adapter);
        // The second batch adds 12 takes and an ad, with the ad at 13 right after the first batch:
        // 13 + 13 = 26.
        assertEquals(26, adapter.getItemCount());
        assertNull(adapter.getItem(13));
        bindLast(adapter);
        // Only 6 takes remain, so the third batch adds an ad and 6 takes: 26 + 1 + 6 = 33.
        assertEquals(33, adapter.getItemCount());
        assertNull(adapter.getItem(26));
        // Nothing is left to release.
        bindLast(adapter);
        assertEquals(33, adapter.getItemCount());

        // With remove-ad bought, every take shows at once and no ad row.
        activity.getSharedPreferences(PrefKeys.preDefaultKey, 0).edit().putBoolean("KEY_IS_BUY_REMOVE_AD", true).apply();
        // The adapter is rebuilt after the flag is set so setData runs again with the purchase
        // stored.
        adapter = new AudioAdapter(activity);
        adapter.setData(files);
        idle();
        assertEquals(30, adapter.getItemCount());
        assertNotNull(adapter.getItem(1));
    }

    private void bindLast(AudioAdapter adapter) {
        int last = adapter.getItemCount() - 1;
        // The holder is created with the last row's own view type, so binding takes the same path
        // a RecyclerView would, and idle runs the release it posts.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(last));
        adapter.bindViewHolder(holder, last);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}

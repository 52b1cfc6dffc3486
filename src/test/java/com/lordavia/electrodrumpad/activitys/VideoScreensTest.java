/*
 * Drives the video list and player screens, reusing AudioScreensTest's host setup and its app,
 * rows and waitUntil helpers. openPlayer writes two small video files, registers media info for
 * the newer one so the player can prepare it, and waits for the list to show both, newest first.
 * It then taps the first row and builds the player from the intent that tap started. Every screen
 * goes through kept so destroyScreens can destroy it. The tests then delete from the player or
 * share through the share grid's first cell.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.sound.AudioFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.lordavia.electrodrumpad.activitys.AudioScreensTest.app;
import static com.lordavia.electrodrumpad.activitys.Screens.kept;
import static com.lordavia.electrodrumpad.activitys.AudioScreensTest.rows;
import static com.lordavia.electrodrumpad.activitys.AudioScreensTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    private File video;
    private File other;
    private RecyclerView list;

    @Before
    public void setUpHost() {
        // The shared host setup lives on AudioScreensTest, so a fresh instance runs it; the static
        // app used below comes from there.
        new AudioScreensTest().setUpHost();
    }

    @After
    public void destroyScreens() {
        Screens.destroyAll();
    }

    /** Opens the video list on two saved videos and taps the newer, which opens the player. */
    private VideoDetailActivity openPlayer() throws Exception {
        other = new File(AudioFiles.getVideosDir(app), "2023-01-01-10-00-00.mp4");
        Files.write(other.toPath(), new byte[64]);
        // The older file's modification time is set far in the past while the newer keeps its
        // write time, so the newer video sorts first.
        other.setLastModified(1000000L);
        video = new File(AudioFiles.getVideosDir(app), "2024-01-01-10-00-00.mp4");
        Files.write(video.toPath(), new byte[64]);
        // ShadowMediaPlayer prepares a source only if media info is registered for it: 3000 ms
        // long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoListActivity videoList = kept(Robolectric.buildActivity(VideoListActivity.class)).setup().get();
        list = videoList.findViewById(R.id.audioListView);
        // The list fills after setup returns, so the tap waits for both rows and a bound holder at
        // position 0.
        waitUntil(() -> rows(list).size() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(Arrays.asList(video, other), rows(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(videoList).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        // The player is built from the exact intent the list started, so it receives whatever
        // extras the row put in.
        return kept(Robolectric.buildActivity(VideoDetailActivity.class, open)).setup().get();
    }

    /** Taps the share grid's first cell, Facebook, and returns what was started. */
    private Intent shareToFacebook(VideoDetailActivity player) throws Exception {
        player.findViewById(R.id.butShare).performClick();
        waitUntil(() -> player.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        GridView grid = player.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment").getView().findViewById(R.id.grid_view);
        // Position 0 with a null view selects the grid's first cell.
        grid.performItemClick(null, 0, 0);
        return shadowOf(player).getNextStartedActivity();
    }

    @Test
    public void playerDeleteRemovesTheVideoFromTheList() throws Exception {
        VideoDetailActivity player = openPlayer();
        player.findViewById(R.id.butDelete).performClick();
        // The file is gone right after the tap; the list drops its row later, hence the wait.
        assertFalse(video.exists());
        waitUntil(() -> rows(list).size() == 1);
        assertEquals(Collections.singletonList(other), rows(list));
    }

    @Test
    public void shareGridSendsToFacebookWhenItsAppResolves() throws Exception {
        // Once the Facebook app resolves, the share targets its package directly; without it the
        // next test sees a chooser wrapping the send intent.
        AudioScreensTest.registerFacebook();
        Intent sent = shareToFacebook(openPlayer());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getComponent().getPackageName());
        assertEquals(video.getName(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void shareGridFallsBackToTheChooser() throws Exception {
        Intent sent = shareToFacebook(openPlayer());
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(video.getName(), ((Uri) inner.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}

/*
 * Robolectric tests drive MainActivity's pads and their recording. They cover which pads stop each
 * other, the mixer list for each pad page, saving a take and handing it to AudioToMVActivity,
 * refusing an empty name, the tips shown after interrupted permission requests, and unlocking the
 * vocal pads by rating. setUp mounts storage, grants write permission, marks the app as not yet
 * rated and initialises the SoundManager singleton before building the activity, and tearDown
 * undoes the last two. A pad counts as playing when its sound has a stream id other than -1. Audio
 * checks use the read and amp helpers from Takes.
 */
package com.lordavia.electrodrumpad.activitys;

import static com.lordavia.electrodrumpad.sound.Takes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.sound.AudioFiles;
import com.lordavia.electrodrumpad.sound.SoundInfo;
import com.lordavia.electrodrumpad.sound.SoundManager;
import com.lordavia.electrodrumpad.widget.DeleteDialog;
import com.lordavia.electrodrumpad.widget.MessageDialog;
import com.lordavia.electrodrumpad.widget.SaveDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPadsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stores isCommentedKey as false before the activity is built, so the vocal lock starts
        // shown, as the rating test expects.
        app.getSharedPreferences(PrefKeys.preDefaultKey, 0).edit().putBoolean(PrefKeys.isCommentedKey, false).commit();
        SoundManager.getInstance().init(app);
        // Not passed to kept; tearDown destroys it directly.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Release runs after destroy, once the activity is gone, so the next test's init starts
        // from a released manager.
        SoundManager.getInstance().release();
    }

    private View pad(int id) {
        return activity.findViewById(id);
    }

    private boolean playing(int id) {
        // A stream id of -1 is read as not playing.
        return SoundManager.getInstance().getSound(id).getStreamId() != -1;
    }

    private Dialog waitForDialog(final Class<? extends Dialog> type) throws Exception {
        // Waits until the latest dialog is both of the requested type and showing, since a dialog
        // can exist before it is shown.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void padsPlayAndStopByGroup() throws Exception {
        pad(R.id.bass0).performClick();
        pad(R.id.drum0).performClick();
        pad(R.id.bass1).performClick();
        // A second bass tap stops and deselects the first bass pad, while the drum pad keeps
        // playing across the switch.
        assertFalse(playing(R.id.bass0) || pad(R.id.bass0).isSelected());
        assertTrue(playing(R.id.bass1) && pad(R.id.bass1).isSelected() && playing(R.id.drum0));
        pad(R.id.bass1).performClick();
        // Tapping the playing bass pad again stops it.
        assertFalse(playing(R.id.bass1) || pad(R.id.bass1).isSelected());
        pad(R.id.synth0).performClick();
        Thread.sleep(250);
        pad(R.id.synth1).performClick();
        // Both synth pads keep sounding together, and a synth tap does not leave its pad selected.
        assertTrue(playing(R.id.synth0) && playing(R.id.synth1) && !pad(R.id.synth1).isSelected());
    }

    @Test
    public void mixerListsTheShownPage() {
        activity.findViewById(R.id.setVolume).performClick();
        ListView list = activity.findViewById(R.id.lvSetVolumes);
        // Page A lists 24 sounds, ending with synth5. After switch_a_b, the list still has 24
        // entries but ends with vocal5, so it follows the shown page.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(R.id.synth5, ((SoundInfo) list.getAdapter().getItem(23)).getViewId());
        activity.findViewById(R.id.switch_a_b).performClick();
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(R.id.vocal5, ((SoundInfo) list.getAdapter().getItem(23)).getViewId());
    }

    @Test
    public void takeIsSavedWithBothPadsAndOpensAudioToMV() throws Exception {
        activity.findViewById(R.id.record).performClick();
        // Offsets into the take are measured from this moment, just after recording starts.
        long start = System.currentTimeMillis();
        pad(R.id.bass0).performClick();
        pad(R.id.bass0).performLongClick();
        // The long click opened a dialog whose pad_volume seek bar changes the volume of bass0.
        SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.pad_volume);
        Thread.sleep(400);
        // drum is the offset of the drum tap; change, below, is the offset of the volume change.
        long drum = System.currentTimeMillis() - start;
        pad(R.id.drum0).performClick();
        Thread.sleep(400);
        long change = System.currentTimeMillis() - start;
        volume.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // apply the volume as a finished drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Thread.sleep(400);
        activity.findViewById(R.id.record).performClick();
        Dialog save = waitForDialog(SaveDialog.class);
        ((EditText) save.findViewById(R.id.save_name)).setText("take");
        save.findViewById(R.id.save_ok).performClick();
        // Tapping delete_video in the dialog that follows save leads to AudioToMVActivity with the
        // save-as-video extra set.
        waitForDialog(DeleteDialog.class).findViewById(R.id.delete_video).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioToMVActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_IS_SAVE_AS_VIDEO", false));
        String path = next.getStringExtra("EXTRA_AUDIO_PATH");
        assertEquals(AudioFiles.getAudiosDir(activity), new File(path).getParentFile());
        short[] take = read(path);
        // The window from drum − 300 to drum − 50 ms lies before the drum tap. For a drum tap at
        // 400 ms it spans 100 to 350 ms, where bass must be above 80% of FULL and drum nearly
        // silent.
        assertTrue(amp(take, BASS0, drum - 300, drum - 50) > FULL * 0.8);
        assertTrue(amp(take, DRUM0, drum - 300, drum - 50) < 300);
        // The window just before the volume change must hold the drum at near full level.
        assertTrue(amp(take, DRUM0, change - 300, change - 50) > FULL * 0.8);
        // A progress of 30 should put bass at about 0.3 of FULL, within 0.05. The window starts
        // 120 ms after the change, leaving a gap after it.
        assertEquals(FULL * 0.3, amp(take, BASS0, change + 120, change + 350), FULL * 0.05);
    }

    @Test
    public void emptyNameIsRefusedAndCancelKeepsNoFile() throws Exception {
        activity.findViewById(R.id.record).performClick();
        pad(R.id.bass0).performClick();
        activity.findViewById(R.id.record).performClick();
        Dialog save = waitForDialog(SaveDialog.class);
        // Confirming without a name must show the sound_name_empty toast and leave the dialog
        // open.
        save.findViewById(R.id.save_ok).performClick();
        assertEquals(activity.getString(R.string.sound_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        save.findViewById(R.id.save_cancel).performClick();
        // After cancel, both the temporary record folder and the audios folder are empty, so the
        // unsaved take is discarded too.
        assertEquals(0, AudioFiles.getTempRecordDir(activity).list().length);
        assertEquals(0, AudioFiles.getAudiosDir(activity).list().length);
    }

    @Test
    public void interruptedPermissionRequestsShowTheirTip() {
        // Request codes, paired by index with the tip each should show.
        int[] codes = {11, 40};
        int[] tips = {R.string.desc_write_external_storage, R.string.desc_access_fine_location};
        for (int i = 0; i < codes.length; i++) {
            // Empty permission and result arrays stand for a request that ended without an answer.
            activity.onRequestPermissionsResult(codes[i], new String[0], new int[0]);
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip instanceof MessageDialog && tip.isShowing());
            // The tip text is compared with the HTML string rendered to plain text.
            assertEquals(android.text.Html.fromHtml(activity.getString(tips[i])).toString(),
                    ((TextView) tip.findViewById(R.id.message_text)).getText().toString());
        }
    }

    @Test
    public void ratingFromTheLockTipUnlocksTheVocalPads() {
        View lock = activity.findViewById(R.id.lock0);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // A locked vocal pad plays nothing; instead it marks adShowing and opens the rating sheet.
        pad(R.id.vocal0).performClick();
        assertFalse(playing(R.id.vocal0));
        assertTrue(activity.adShowing);
        // the sheet's first button, after its title
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_menu)).getChildAt(1).performClick();
        // Idling runs whatever the rating button posted, after which lock0 is gone and adShowing
        // is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, lock.getVisibility());
        assertFalse(activity.adShowing);
    }
}

/*
 * Robolectric tests of the audio list, the take dialog, the video maker, and sharing to Facebook.
 * Storage is mounted and permissions are granted before each test. Takes are written as real WAV
 * files with chosen modification times, which set the list order. The static helpers let the tests
 * wait for background work, read the list's file rows, and register a fake Facebook share target.
 * The video test traces a take from the list through the picture pick and crop to a saved MP4,
 * checks the MP4's bytes, and then shares it.
 */
package com.lordavia.electrodrumpad.activitys;

import static com.lordavia.electrodrumpad.activitys.Screens.kept;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.adapter.AdListAdapter;
import com.lordavia.electrodrumpad.sound.AudioFiles;
import com.lordavia.electrodrumpad.sound.BitmapVideoWriter;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {
    /**
     * Static so that the static helpers can reach it; setUpHost() sets it again before each test.
     */
    static Application app;

    @After
    public void destroyScreens() {
        Screens.destroyAll();
    }

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A take as the recorder saves it: a 16-bit mono 8 kHz WAV. */
    static File writeTake(String name, byte[] pcm, long modified) throws IOException {
        File file = new File(AudioFiles.getAudiosDir(app), name);
        // A 44-byte header followed by the raw samples.
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + the data length. The byte rate is 8000 samples/s x 2 bytes =
        // 16000, and the block align is 2 bytes per mono 16-bit sample.
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
        Files.write(file.toPath(), wav.array());
        // The modification time decides the take's place in the newest-first list.
        file.setLastModified(modified);
        return file;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each of 10 ms real sleep and 20 ms looper time. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list's file rows, ad rows left out. */
    static List<File> rows(RecyclerView list) {
        AdListAdapter<File> adapter = (AdListAdapter<File>) list.getAdapter();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A null item is an ad row and is skipped.
            if (adapter.getItem(i) != null) files.add(adapter.getItem(i));
        }
        return files;
    }

    static void registerFacebook() {
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(facebook, IntentFilter.create(Intent.ACTION_SEND, "video/*"));
    }

    /** Opens the audio list and taps its first take, which shows the take's dialog. */
    private static AudioListActivity tapFirstTake(int takes) throws Exception {
        AudioListActivity activity = kept(Robolectric.buildActivity(AudioListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.audioListView);
        // Both the row count and a bound view holder at position 0 are needed before the row can
        // be clicked.
        waitUntil(() -> rows(list).size() == takes && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    @Test
    public void audioListShowsTakesNewestFirstWithoutTempFilesAndDeletes() throws Exception {
        File old = writeTake("old.wav", new byte[4], 1000000L);
        File recent = writeTake("new.wav", new byte[4], 2000000L);
        // Newer than both takes, yet the temp file must not appear, and neither must the folder
        // below; only 2 rows remain.
        writeTake("rec.temp.wav", new byte[4], 3000000L);
        new File(AudioFiles.getAudiosDir(app), "folder").mkdir();
        AudioListActivity activity = tapFirstTake(2);
        RecyclerView list = activity.findViewById(R.id.audioListView);
        // Newest first.
        assertEquals(Arrays.asList(recent, old), rows(list));

        ShadowDialog.getLatestDialog().findViewById(R.id.delete_delete).performClick();
        // Delete removes the file from disk and its row from the list.
        assertFalse(recent.exists());
        assertEquals(Collections.singletonList(old), rows(list));
    }

    @Test
    public void takeOverCroppedPictureIsSavedAsVideoAndShared() throws Exception {
        byte[] pcm = new byte[8000];
        // Bytes that change with i, so a 512-byte slice is unlikely to match anything else in the
        // output.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7 + 1);
        File take = writeTake("take.wav", pcm, 1000000L);
        // 500 ms matches 8000 bytes at 16000 bytes/s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioListActivity audioList = tapFirstTake(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_video).performClick();
        // The video maker is built from the intent that the take dialog's video button started.
        AudioToMVActivity activity = kept(Robolectric.buildActivity(AudioToMVActivity.class,
                shadowOf(audioList).getNextStartedActivity())).setup().get();

        // Pick an 800x600 red picture; the crop keeps its middle in the video's 16:9.
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.findViewById(R.id.ibSwitchImage).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The menu entry is found by its text, not by its position.
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(app.getString(R.string.select_photo))) {
                menu.getChildAt(i).performClick();
            }
        }
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picture's URI as the pick result makes the activity start the crop next.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity crop = kept(Robolectric.buildActivity(CropImageActivity.class, cropIntent)).setup().get();
        crop.findViewById(R.id.butCropConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivMVImage)).getDrawable()).getBitmap();
        assertEquals(800, shown.getWidth());
        // A 16:9 crop of the 800-pixel width gives 800 x 9 / 16 = 450 rows.
        assertEquals(450, shown.getHeight());

        activity.findViewById(R.id.butSave).performClick();
        TextView fileName = activity.findViewById(R.id.tvFileName);
        // The file name field ends with .mp4 only once saving has finished.
        waitUntil(() -> fileName.getText().toString().endsWith(".mp4"));
        File[] videos = AudioFiles.getVideosDir(app).listFiles();
        assertEquals(1, videos.length);
        assertTrue(fileName.getText().toString().endsWith(videos[0].getPath()));
        // The host's codecs pass bytes through: the take's PCM and three frames (0.5 s at 5 fps,
        // plus one) of the picture, whose red gives luma 82.
        byte[] mp4 = Files.readAllBytes(videos[0].toPath());
        // One YUV 4:2:0 frame takes 1.5 bytes per pixel.
        int frame = BitmapVideoWriter.WIDTH * BitmapVideoWriter.HEIGHT * 3 / 2;
        assertEquals(pcm.length + 3 * frame, mp4.length);
        byte[] redLuma = new byte[512];
        Arrays.fill(redLuma, (byte) 82);
        assertTrue(contains(mp4, Arrays.copyOf(pcm, 512)));
        assertTrue(contains(mp4, redLuma));

        registerFacebook();
        activity.findViewById(R.id.ibShareFaceBook).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getComponent().getPackageName());
        // The shared stream's URI ends with the saved video's file name.
        assertEquals(videos[0].getName(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    /** Opens the video maker on a file that the host's player can prepare. */
    private static ActivityController<AudioToMVActivity> videoMaker(File audio) {
        // Without media info for this path, the host's player could not prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        return Robolectric.buildActivity(AudioToMVActivity.class, new Intent().putExtra("EXTRA_AUDIO_PATH", audio.getPath())).setup();
    }

    @Test
    public void shareAfterAFailedSaveReportsTheFailureAndStops() throws Exception {
        File notWav = new File(AudioFiles.getAudiosDir(app), "notes.wav");
        // Text bytes, not a WAV, so the save fails.
        Files.write(notWav.toPath(), "not a recording".getBytes());
        AudioToMVActivity activity = kept(videoMaker(notWav)).get();
        activity.findViewById(R.id.ibShareFaceBook).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // Waits until the failure toast appears. The saving dialog must then be closed, and no
        // video may be left.
        waitUntil(() -> app.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saving.isShowing());
        assertEquals(0, AudioFiles.getVideosDir(app).list().length);
    }

    @Test
    public void leavingTheVideoMakerReleasesItsPlayer() throws Exception {
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player that the activity creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ActivityController<AudioToMVActivity> screen = videoMaker(writeTake("take.wav", new byte[8000], 1000000L));
        screen.get().findViewById(R.id.ibPlay).performClick();
        assertTrue(player[0].isReallyPlaying());
        screen.pause().stop().destroy();
        // The END state means the player was released when the activity was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    private static boolean contains(byte[] data, byte[] part) {
        // ISO-8859-1 maps each byte to exactly one character, so a substring search is a
        // byte-sequence search.
        return new String(data, StandardCharsets.ISO_8859_1).contains(new String(part, StandardCharsets.ISO_8859_1));
    }
}

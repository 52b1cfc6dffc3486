/*
 * Checks RecordSession's mix with times chosen relative to a session start s. take stops the
 * session at a given time, waits for the mix callback, saves, and reads the saved WAV samples back
 * through Takes.read. amp then measures one pad tone's strength over a window in milliseconds, so
 * each assertion says whether a pad sounds there. The tests cover events already playing at the
 * start, loops, a volume change and a pause.
 */
package com.lordavia.electrodrumpad.sound;

import static com.lordavia.electrodrumpad.sound.Takes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.drumpad.launcherpad.djpad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The mix rules, with chosen times; isOneShot true marks a looping pad, as SoundManager passes it. */
@RunWith(RobolectricTestRunner.class)
public class RecordSessionTest {

    @Before
    public void mount() {
        // Shadow external storage is marked mounted before any session saves its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private short[] take(RecordSession session, long stop) throws Exception {
        final boolean[] mixed = {false};
        final String[] path = {null};
        // onSaveFailed does nothing, so a failed mix shows up as waitUntil timing out.
        session.stop(stop, new RecordSession.PadSaveListener() {
            @Override
            public void onSaveSuccess() {
                mixed[0] = true;
            }

            @Override
            public void onSaveFailed() {
            }
        });
        waitUntil(() -> mixed[0]);
        // save reports the written path through its callback, and the test waits for it before
        // reading.
        session.save(p -> path[0] = p, "mix", true);
        waitUntil(() -> path[0] != null);
        return read(path[0]);
    }

    @Test
    public void eventsComeInAtTheirOffsets() throws Exception {
        long s = System.currentTimeMillis();
        List<PlayEvent> playing = new ArrayList<>();
        // a 300 ms synth started 200 ms before the take: its last 100 ms open the take
        playing.add(new PlayEvent(R.raw.synth0, 1, s - 200, false, 100));
        RecordSession session = new RecordSession(s, playing);
        session.recordEvent(new PlayEvent(R.raw.synth1, 2, s + 500, false, 100));
        short[] take = take(session, s + 1000);
        // A 1000 ms take at 22050 samples per second holds 22050 samples; 300 is the near-silence
        // threshold used throughout.
        assertEquals(22050, take.length);
        assertTrue(amp(take, SYNTH0, 0, 80) > FULL * 0.8);
        assertTrue(amp(take, SYNTH0, 150, 450) < 300);
        // synth1 starts at 500 ms and lasts 300 ms, so it is silent before 450, loud from 550 to
        // 750 and silent again after 850.
        assertTrue(amp(take, SYNTH1, 100, 450) < 300);
        assertTrue(amp(take, SYNTH1, 550, 750) > FULL * 0.8);
        assertTrue(amp(take, SYNTH1, 850, 1000) < 300);
    }

    @Test
    public void loopsRepeatUntilReleasedOrStopped() throws Exception {
        long s = System.currentTimeMillis();
        RecordSession session = new RecordSession(s, new ArrayList<PlayEvent>());
        session.recordEvent(new PlayEvent(R.raw.bass0, 1, s, true, 100));
        session.recordEvent(new PlayEvent(R.raw.drum0, 2, s, true, 100));
        // Releasing pad 1 at 1000 ms ends the bass loop, while the drum loop keeps repeating until
        // the stop at 1500.
        session.release(1, s + 1000);
        short[] take = take(session, s + 1500);
        assertTrue(amp(take, BASS0, 650, 950) > FULL * 0.8);
        assertTrue(amp(take, BASS0, 1050, 1450) < 300);
        assertTrue(amp(take, DRUM0, 1050, 1450) > FULL * 0.8);
    }

    @Test
    public void volumeFollowsItsCurve() throws Exception {
        long s = System.currentTimeMillis();
        RecordSession session = new RecordSession(s, new ArrayList<PlayEvent>());
        session.recordEvent(new PlayEvent(R.raw.bass0, 1, s, true, 100));
        Thread.sleep(300);
        // The change time is measured after the sleep; volume 25 should bring the bass to a
        // quarter of FULL, and the 20 and 80 ms margins keep the windows off the transition.
        long change = System.currentTimeMillis() - s;
        session.setStreamVolume(1, 25);
        short[] take = take(session, s + change + 300);
        assertEquals(FULL, amp(take, BASS0, 20, change - 20), FULL * 0.1);
        assertEquals(FULL / 4, amp(take, BASS0, change + 80, change + 280), FULL * 0.05);
    }

    @Test
    public void pausedTimeIsLeftOut() throws Exception {
        long s = System.currentTimeMillis();
        RecordSession session = new RecordSession(s, new ArrayList<PlayEvent>());
        session.recordEvent(new PlayEvent(R.raw.synth0, 1, s, false, 100));
        Thread.sleep(200);
        long paused = System.currentTimeMillis();
        session.pause();
        Thread.sleep(400);
        paused = System.currentTimeMillis() - paused;
        session.resume();
        Thread.sleep(200);
        long stop = System.currentTimeMillis();
        short[] take = take(session, stop);
        // Sample count times 1000 / 22050 gives the take's length in ms, which should equal
        // elapsed time minus the pause, within 40 ms.
        assertEquals(stop - s - paused, take.length * 1000 / 22050, 40);
        // the synth goes on after the pause where it stopped: 300 ms of take in all
        assertTrue(amp(take, SYNTH0, 200, 290) > FULL * 0.8);
        assertTrue(amp(take, SYNTH0, 310, 390) < 300);
    }
}

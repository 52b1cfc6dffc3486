package com.lordavia.electrodrumpad.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Test help: a take's WAV samples, the strength of one pad's tone in them, waiting for the mixer. */
public class Takes {
    /** The pad tones made for res/raw: 220 Hz + 20 Hz per pad, in the order bass, drum, loop, synth... */
    public static final double BASS0 = 220, DRUM0 = 340, SYNTH0 = 580, SYNTH1 = 600, FULL = 0.3 * 32767;

    public static short[] read(String path) throws Exception {
        byte[] b = Files.readAllBytes(new File(path).toPath());
        ByteBuffer wav = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
        assertEquals("data", new String(b, 36, 4, "US-ASCII"));
        assertEquals(22050, wav.getInt(24));
        short[] s = new short[wav.getInt(40) / 2];
        ((ByteBuffer) wav.position(44)).asShortBuffer().get(s);
        return s;
    }

    /** Amplitude of the hz tone between two times of the take (ms). */
    public static double amp(short[] s, double hz, long fromMs, long toMs) {
        int a = (int) (fromMs * 22050 / 1000), n = (int) ((toMs - fromMs) * 22050 / 1000);
        double re = 0, im = 0;
        for (int i = 0; i < n; i++) {
            re += s[a + i] * Math.cos(2 * Math.PI * hz * i / 22050);
            im += s[a + i] * Math.sin(2 * Math.PI * hz * i / 22050);
        }
        return 2 * Math.hypot(re, im) / n;
    }

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}

package com.lordavia.electrodrumpad.sound;

import android.content.Context;

import com.lordavia.ad.base.Logger;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.util.BroadcastHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One take: the PlayEvents of the pads heard while recording, mixed at their offsets from the
 * start into 16-bit mono PCM. The pad sounds (res/raw) are 22050 Hz mono 16-bit PCM WAV files, so
 * decoding one is copying its data chunk into its PCM cache file, once.
 */
public class RecordSession {
    private static final int SAMPLE_RATE = 22050;
    private final Context context = ElectronicMusicPadsApp.getAppContext();
    private final long startTime;
    private final List<PlayEvent> events;
    /** Wall-clock {pause, resume} pairs; resume is 0 while paused. */
    private final List<long[]> pauses = new ArrayList<>();
    private final File tempFile;

    public RecordSession(long startTime, List<PlayEvent> events) {
        this.startTime = startTime;
        // A copy: SoundManager clears its own list when it stops.
        this.events = new ArrayList<>(events);
        tempFile = new File(AudioFiles.getTempRecordDir(context), "take.pcm");
    }

    public void recordEvent(PlayEvent event) {
        events.add(event);
    }

    public void release(int streamId, long time) {
        PlayEvent event = findPlaying(streamId);
        if (event != null) event.setReleaseTime(time);
    }

    public void setStreamVolume(int streamId, int volume) {
        PlayEvent event = findPlaying(streamId);
        if (event != null) event.addSample(volume);
    }

    public void pause() {
        if (pauses.isEmpty() || pauses.get(pauses.size() - 1)[1] != 0) {
            pauses.add(new long[]{System.currentTimeMillis(), 0});
        }
    }

    public void resume() {
        if (!pauses.isEmpty() && pauses.get(pauses.size() - 1)[1] == 0) {
            pauses.get(pauses.size() - 1)[1] = System.currentTimeMillis();
        }
    }

    /** Mixes the take into the temp file off the main thread; the listener hears on the main thread. */
    public void stop(final long now, final PadSaveListener listener) {
        final List<PlayEvent> take = new ArrayList<>(events);
        ElectronicMusicPadsApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean mixed = false;
                try {
                    mix(take, now);
                    mixed = true;
                } catch (IOException e) {
                    Logger.warn("RecordSession mix failed", e);
                }
                final boolean success = mixed;
                ElectronicMusicPadsApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) listener.onSaveSuccess();
                        else listener.onSaveFailed();
                    }
                });
            }
        });
    }

    /**
     * Writes the mixed take as "name.wav" in the Audios folder. With createNew an existing file of
     * that name is kept and the take gets "name(1).wav" and so on; without it the file is replaced.
     */
    public void save(final RecordResult result, final String name, final boolean createNew) {
        ElectronicMusicPadsApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File dir = AudioFiles.getAudiosDir(context);
                File file = new File(dir, name + ".wav");
                for (int i = 1; createNew && file.exists(); i++) {
                    file = new File(dir, name + "(" + i + ").wav");
                }
                String path = "";
                try {
                    writeWav(file);
                    path = file.getPath();
                } catch (IOException e) {
                    Logger.warn("RecordSession save failed", e);
                }
                tempFile.delete();
                final String savedPath = path;
                ElectronicMusicPadsApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onRecordSaved(savedPath);
                        if (!savedPath.isEmpty()) BroadcastHelper.notifyChanged();
                    }
                });
            }
        });
    }

    public void cancel() {
        tempFile.delete();
    }

    private PlayEvent findPlaying(int streamId) {
        for (PlayEvent event : events) {
            if (event.getStreamId() == streamId && event.getReleaseTime() == 0) return event;
        }
        return null;
    }

    /** Milliseconds of the take at wall-clock time, paused time left out. */
    private long takeTime(long wallTime) {
        long t = wallTime - startTime;
        for (long[] pause : pauses) {
            long end = pause[1] == 0 ? Long.MAX_VALUE : pause[1];
            if (wallTime > pause[0]) t -= Math.min(wallTime, end) - pause[0];
        }
        return t;
    }

    /** Wall-clock time of a take time in milliseconds. */
    private long wallTime(long takeTime) {
        long wall = startTime + takeTime;
        for (long[] pause : pauses) {
            if (pause[0] < wall && pause[1] != 0) wall += pause[1] - pause[0];
        }
        return wall;
    }

    private static int frames(long ms) {
        return (int) (Math.max(ms, 0) * SAMPLE_RATE / 1000);
    }

    /** Mixes one second at a time, every event in each second, into the temp file. */
    private void mix(List<PlayEvent> take, long now) throws IOException {
        Map<Integer, short[]> sounds = new HashMap<>();
        for (PlayEvent event : take) {
            if (!sounds.containsKey(event.getResId())) sounds.put(event.getResId(), decode(event.getResId()));
        }
        int total = frames(takeTime(now));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
        try {
            for (int chunk = 0; chunk < total; chunk += SAMPLE_RATE) {
                int[] sum = new int[Math.min(SAMPLE_RATE, total - chunk)];
                for (PlayEvent event : take) {
                    mixEvent(event, sounds.get(event.getResId()), now, chunk, sum);
                }
                ByteBuffer bytes = ByteBuffer.allocate(sum.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (int value : sum) {
                    bytes.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
                }
                out.write(bytes.array());
            }
        } finally {
            out.close();
        }
    }

    /**
     * Adds the part of one event that falls in [chunk, chunk + sum.length). An event that began
     * before the take comes in at the point it had reached. isOneShot() is true for the looping
     * pads (SoundManager passes loop == -1): those repeat until released or the take stops.
     */
    private void mixEvent(PlayEvent event, short[] pcm, long now, int chunk, int[] sum) {
        int begin = frames(takeTime(Math.max(event.getStartTime(), startTime)));
        int skip = frames(startTime - event.getStartTime());
        long endTime = event.getReleaseTime() == 0 ? now : Math.min(event.getReleaseTime(), now);
        int end = Math.min(frames(takeTime(endTime)), chunk + sum.length);
        for (int f = Math.max(begin, chunk); f < end; f++) {
            int pos = skip + f - begin;
            if (event.isOneShot()) pos %= pcm.length;
            else if (pos >= pcm.length) break;
            sum[f - chunk] += pcm[pos] * event.getValueAt(wallTime(f * 1000L / SAMPLE_RATE)) / 100;
        }
    }

    /** The pad's PCM samples, copied once from its WAV's data chunk into its cache file. */
    private short[] decode(int resId) throws IOException {
        File pcmFile = new File(AudioFiles.getPcmPath(resId, context));
        if (!pcmFile.exists()) {
            DataInputStream wav = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(resId)));
            OutputStream out = new FileOutputStream(pcmFile);
            try {
                wav.skipBytes(12);
                byte[] header = new byte[8];
                wav.readFully(header);
                while (!new String(header, 0, 4, "US-ASCII").equals("data")) {
                    wav.skipBytes(ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                    wav.readFully(header);
                }
                byte[] data = new byte[ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                wav.readFully(data);
                out.write(data);
            } finally {
                wav.close();
                out.close();
            }
        }
        byte[] data = new byte[(int) pcmFile.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(pcmFile));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        short[] pcm = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    /** The temp take behind a 44-byte PCM WAV header. */
    private void writeWav(File file) throws IOException {
        int length = (int) tempFile.length();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + length).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(length);
        InputStream in = new FileInputStream(tempFile);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(header.array());
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    public interface PadSaveListener {
        void onSaveSuccess();

        void onSaveFailed();
    }

    public interface RecordResult {
        void onRecordSaved(String path);
    }
}

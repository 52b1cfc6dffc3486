/*
 * Captures one pad press: the resource and SoundPool stream that played, the start and release
 * times, and a time-ordered list of volume samples. SoundManager creates one per playSound call
 * and appends a Sample on each volume change. getValueAt reads the volume in effect at a given
 * time and discards samples that ended earlier.
 */
package com.lordavia.electrodrumpad.sound;

import java.util.ArrayList;
import java.util.List;

/** Represent tape recorder equivalent to a play and stop events */
public class PlayEvent {

    private int resId;
    private int streamId;
    private long startTime;
    private long releaseTime;
    private List<Sample> samples=new ArrayList<>();
    /**
     * Guards adding samples and removing them from the front of the list.
     */
    private final Object lock=new Object();
    /**
     * SoundManager passes loop == -1 here, so this flag is true for looping pads.
     */
    private boolean oneShot;


    public PlayEvent(int resId, int streamId, long now, boolean oneShot, int curve) {
        this.oneShot = true;

        this.resId = resId;
        this.streamId = streamId;
        this.startTime = now;
        this.oneShot = oneShot;
        long time = System.currentTimeMillis();
        Sample sample = new Sample(curve, time);
        samples.add(sample);
    }
    public int getResId() {
        return resId;
    }


    public int getStreamId() {
        return streamId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public boolean isOneShot() {
        return oneShot;
    }

    /**
     * Closes the previous sample at the current time, then opens a new one. An endTime of 0 marks
     * the open sample.
     */
    public void addSample(int curve) {
        long currentTime = System.currentTimeMillis();

        if (!samples.isEmpty()) {
            Sample lastSample = samples.get(samples.size() - 1);
            lastSample.setEndTime(currentTime);
        }
        synchronized (lock) {
            Sample sample = new Sample(curve, currentTime);
            samples.add(sample);
        }
    }

    /**
     * The read is destructive, so callers must query times that never decrease. Example: with [50
     * from 100 to 200, 80 from 200 open], a query at 250 drops the first sample and returns 80. A
     * query at 50, or with no samples, returns 1.
     */
    public int getValueAt(long when) {
        if (samples.isEmpty()) {
            return 1;
        }
        Sample current = samples.get(0);
        synchronized (lock) {
            while (current != null && current.getEndTime() > 0 && current.getEndTime() < when) {
                samples.remove(0);
                current = samples.get(0);
            }
        }
        current = samples.get(0);
        if (current == null || current.getTime() > when) {
            return 1;
        }
        return current.getValue();
    }

    public static class Sample {
        private int value;
        private long time;
        private long endTime;

        public Sample(int value, long time) {
            this.value = value;
            this.time = time;
        }

        public int getValue() {
            return value;
        }

        public long getTime() {
            return time;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}

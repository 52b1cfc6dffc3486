/*
 * Holds the per-pad data SoundManager keeps: category, SoundPool sample id, raw resource id, view
 * id, loop count, current stream id and volume. Only the stream id and volume change after
 * construction.
 */
package com.lordavia.electrodrumpad.sound;

public class SoundInfo {
    public enum SoundType {
        TYPE_BASS, TYPE_DRUM, TYPE_LOOP, TYPE_LEAD,
        TYPE_MELODIC,TYPE_PERCISSION,TYPE_SYNTH,TYPE_VOCAL};
    private SoundType type;
    private int soundId,viewId, loop,resId;
    /**
     * A value of -1 means no active stream. SoundManager checks for it before calling stop or
     * setVolume on the pool.
     */
    private int streamId=-1;
    /**
     * SoundManager divides this by 100f, so the default of 100 plays at gain 1.0 and 50 plays at
     * gain 0.5.
     */
    private int volume;

    public SoundInfo(SoundType type, int soundId, int resId,int viewId) {
        this.type = type;
        this.soundId = soundId;
        this.resId=resId;
        this.viewId=viewId;
        // SoundPool loop count: 0 plays once, -1 repeats until stopped
        if (type==SoundType.TYPE_SYNTH||type==SoundType.TYPE_VOCAL)
            loop = 0;

        else
            loop=-1;
        volume=100;
    }

    public SoundType getType() {
        return type;
    }


    public int getSoundId() {
        return soundId;
    }

    public int getViewId() {
        return viewId;
    }

    public int getLoop() {
        return loop;
    }


    public int getStreamId()  {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getResId() {
        return resId;
    }


    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }


}

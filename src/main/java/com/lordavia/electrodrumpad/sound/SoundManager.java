/*
 * Singleton that loads every pad's sample into one SoundPool and plays, stops and re-levels them
 * by pad view id. Each playSound creates a PlayEvent. Without a RecordSession, events collect in
 * playEvents; once startRecording runs, new events, stream releases and volume changes go to the
 * recorder instead. init must run before any play, and startRecording before saveRecording.
 * stopAll passes its listener to the recorder, or reports failure when no recording is running.
 */
package com.lordavia.electrodrumpad.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps SoundPool class with support for saving sounds and replaying them back
 */
public class SoundManager {
    /**
     * A LinkedHashMap keeps init's insertion order, so getSounds() and every loop below visit
     * pads as drum, bass, loop, synth, percission, melodic, lead, vocal.
     */
    private Map<Integer, SoundInfo> soundsById = new LinkedHashMap<>();
    /**
     * Holds the PlayEvents gathered while not recording. startRecording prunes this list and hands
     * it to the new RecordSession.
     */
    private List<PlayEvent> playEvents = new ArrayList<>();
    /**
     * Non-null only between startRecording and saveRecording or cancelRecording. While it is set,
     * recordPlayEvent, releaseStream and setVolume route to it.
     */
    private RecordSession recorder;
    /**
     * Built by init. pause, resume and release check it for null; the other methods assume init
     * has already run.
     */
    private SoundPool soundPool;
    /**
     * Process-wide singleton; release() clears it, so the next getInstance() builds an empty
     * manager that needs init again.
     */
    private static SoundManager instance;


    private SoundManager() {

    }

    //load one SoundPool sound per pad, keyed by the pad's view id
    public void init(Context context) {

        // Once sounds are loaded, a repeated call keeps the existing pool and sample ids.
        if (isLoaded()) {
            return;
        }
        // SoundPool.Builder needs API 21. Older devices use the constructor form with the same
        // 1000-stream cap and music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1000)
                    .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC)

                            .build()).build();
        } else {
            soundPool = new SoundPool(1000, AudioManager.STREAM_MUSIC, 0);
        }

        // load returns the SoundPool sample id, stored as soundId, at priority 1. The raw id is
        // kept for PCM paths and play events, and the view id is both the map key and viewId.
        // SoundPool loads asynchronously, so a play right after init can be silent until loading
        // finishes.
        soundsById.put(R.id.drum0, new SoundInfo(SoundInfo.SoundType.TYPE_DRUM,soundPool.load(context, R.raw.drum0, 1),R.raw.drum0, R.id.drum0));
        soundsById.put(R.id.drum1, new SoundInfo(SoundInfo.SoundType.TYPE_DRUM, soundPool.load(context, R.raw.drum1, 1),R.raw.drum1, R.id.drum1));
        soundsById.put(R.id.drum2, new SoundInfo(SoundInfo.SoundType.TYPE_DRUM,soundPool.load(context, R.raw.drum2, 1),R.raw.drum2, R.id.drum2));
        soundsById.put(R.id.drum3, new SoundInfo(SoundInfo.SoundType.TYPE_DRUM,soundPool.load(context, R.raw.drum3, 1),R.raw.drum3, R.id.drum3));
        soundsById.put(R.id.drum4, new SoundInfo(SoundInfo.SoundType.TYPE_DRUM,soundPool.load(context, R.raw.drum4, 1),R.raw.drum4, R.id.drum4));
        soundsById.put(R.id.drum5, new SoundInfo(SoundInfo.SoundType.TYPE_DRUM,soundPool.load(context, R.raw.drum5, 1),R.raw.drum5, R.id.drum5));

        soundsById.put(R.id.bass0, new SoundInfo(SoundInfo.SoundType.TYPE_BASS,soundPool.load(context, R.raw.bass0, 1), R.raw.bass0,R.id.bass0));
        soundsById.put(R.id.bass1, new SoundInfo(SoundInfo.SoundType.TYPE_BASS,soundPool.load(context, R.raw.bass1, 1),R.raw.bass1, R.id.bass1));
        soundsById.put(R.id.bass2, new SoundInfo(SoundInfo.SoundType.TYPE_BASS,soundPool.load(context, R.raw.bass2, 1),R.raw.bass2, R.id.bass2));
        soundsById.put(R.id.bass3, new SoundInfo(SoundInfo.SoundType.TYPE_BASS,soundPool.load(context, R.raw.bass3, 1),R.raw.bass3, R.id.bass3));
        soundsById.put(R.id.bass4, new SoundInfo(SoundInfo.SoundType.TYPE_BASS,soundPool.load(context, R.raw.bass4, 1), R.raw.bass4,R.id.bass4));
        soundsById.put(R.id.bass5, new SoundInfo(SoundInfo.SoundType.TYPE_BASS,soundPool.load(context, R.raw.bass5, 1), R.raw.bass5,R.id.bass5));

        soundsById.put(R.id.loop0, new SoundInfo(SoundInfo.SoundType.TYPE_LOOP,soundPool.load(context, R.raw.loop0, 1),R.raw.loop0, R.id.loop0));
        soundsById.put(R.id.loop1, new SoundInfo(SoundInfo.SoundType.TYPE_LOOP,soundPool.load(context, R.raw.loop1, 1), R.raw.loop1,R.id.loop1));
        soundsById.put(R.id.loop2, new SoundInfo(SoundInfo.SoundType.TYPE_LOOP,soundPool.load(context, R.raw.loop2, 1),R.raw.loop2, R.id.loop2));
        soundsById.put(R.id.loop3, new SoundInfo(SoundInfo.SoundType.TYPE_LOOP,soundPool.load(context, R.raw.loop3, 1),R.raw.loop3, R.id.loop3));
        soundsById.put(R.id.loop4, new SoundInfo(SoundInfo.SoundType.TYPE_LOOP,soundPool.load(context, R.raw.loop4, 1),R.raw.loop4, R.id.loop4));
        soundsById.put(R.id.loop5, new SoundInfo(SoundInfo.SoundType.TYPE_LOOP,soundPool.load(context, R.raw.loop5, 1), R.raw.loop5,R.id.loop5));

        soundsById.put(R.id.synth0, new SoundInfo(SoundInfo.SoundType.TYPE_SYNTH,soundPool.load(context, R.raw.synth0, 1),R.raw.synth0, R.id.synth0));
        soundsById.put(R.id.synth1, new SoundInfo(SoundInfo.SoundType.TYPE_SYNTH,soundPool.load(context, R.raw.synth1, 1), R.raw.synth1,R.id.synth1));
        soundsById.put(R.id.synth2, new SoundInfo(SoundInfo.SoundType.TYPE_SYNTH,soundPool.load(context, R.raw.synth2, 1),R.raw.synth2, R.id.synth2));
        soundsById.put(R.id.synth3, new SoundInfo(SoundInfo.SoundType.TYPE_SYNTH,soundPool.load(context, R.raw.synth3, 1),R.raw.synth3, R.id.synth3));
        soundsById.put(R.id.synth4, new SoundInfo(SoundInfo.SoundType.TYPE_SYNTH,soundPool.load(context, R.raw.synth4, 1),R.raw.synth4, R.id.synth4));
        soundsById.put(R.id.synth5, new SoundInfo(SoundInfo.SoundType.TYPE_SYNTH,soundPool.load(context, R.raw.synth5, 1),R.raw.synth5, R.id.synth5));

        soundsById.put(R.id.percission0, new SoundInfo(SoundInfo.SoundType.TYPE_PERCISSION,soundPool.load(context, R.raw.percission0, 1),R.raw.percission0, R.id.percission0));
        soundsById.put(R.id.percission1, new SoundInfo(SoundInfo.SoundType.TYPE_PERCISSION,soundPool.load(context, R.raw.percission1, 1), R.raw.percission1,R.id.percission1));
        soundsById.put(R.id.percission2, new SoundInfo(SoundInfo.SoundType.TYPE_PERCISSION,soundPool.load(context, R.raw.percission2, 1),R.raw.percission2, R.id.percission2));
        soundsById.put(R.id.percission3, new SoundInfo(SoundInfo.SoundType.TYPE_PERCISSION,soundPool.load(context, R.raw.percission3, 1),R.raw.percission3, R.id.percission3));
        soundsById.put(R.id.percission4, new SoundInfo(SoundInfo.SoundType.TYPE_PERCISSION,soundPool.load(context, R.raw.percission4, 1),R.raw.percission4, R.id.percission4));
        soundsById.put(R.id.percission5, new SoundInfo(SoundInfo.SoundType.TYPE_PERCISSION,soundPool.load(context, R.raw.percission5, 1),R.raw.percission5, R.id.percission5));

        soundsById.put(R.id.melodic0, new SoundInfo(SoundInfo.SoundType.TYPE_MELODIC,soundPool.load(context, R.raw.melodic0, 1),R.raw.melodic0, R.id.melodic0));
        soundsById.put(R.id.melodic1, new SoundInfo(SoundInfo.SoundType.TYPE_MELODIC,soundPool.load(context, R.raw.melodic1, 1),R.raw.melodic1, R.id.melodic1));
        soundsById.put(R.id.melodic2, new SoundInfo(SoundInfo.SoundType.TYPE_MELODIC,soundPool.load(context, R.raw.melodic2, 1), R.raw.melodic2,R.id.melodic2));
        soundsById.put(R.id.melodic3, new SoundInfo(SoundInfo.SoundType.TYPE_MELODIC,soundPool.load(context, R.raw.melodic3, 1), R.raw.melodic3,R.id.melodic3));
        soundsById.put(R.id.melodic4, new SoundInfo(SoundInfo.SoundType.TYPE_MELODIC,soundPool.load(context, R.raw.melodic4, 1), R.raw.melodic4,R.id.melodic4));
        soundsById.put(R.id.melodic5, new SoundInfo(SoundInfo.SoundType.TYPE_MELODIC,soundPool.load(context, R.raw.melodic5, 1), R.raw.melodic5,R.id.melodic5));



        soundsById.put(R.id.lead0, new SoundInfo(SoundInfo.SoundType.TYPE_LEAD,soundPool.load(context, R.raw.lead0, 1),R.raw.lead0, R.id.lead0));
        soundsById.put(R.id.lead1, new SoundInfo(SoundInfo.SoundType.TYPE_LEAD,soundPool.load(context, R.raw.lead1, 1), R.raw.lead1,R.id.lead1));
        soundsById.put(R.id.lead2, new SoundInfo(SoundInfo.SoundType.TYPE_LEAD,soundPool.load(context, R.raw.lead2, 1), R.raw.lead2,R.id.lead2));
        soundsById.put(R.id.lead3, new SoundInfo(SoundInfo.SoundType.TYPE_LEAD,soundPool.load(context, R.raw.lead3, 1),R.raw.lead3,  R.id.lead3));
        soundsById.put(R.id.lead4, new SoundInfo(SoundInfo.SoundType.TYPE_LEAD,soundPool.load(context, R.raw.lead4, 1), R.raw.lead4,R.id.lead4));
        soundsById.put(R.id.lead5, new SoundInfo(SoundInfo.SoundType.TYPE_LEAD,soundPool.load(context, R.raw.lead5, 1), R.raw.lead5,R.id.lead5));

        soundsById.put(R.id.vocal0, new SoundInfo(SoundInfo.SoundType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal0, 1),R.raw.vocal0, R.id.vocal0));
        soundsById.put(R.id.vocal1, new SoundInfo(SoundInfo.SoundType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal1, 1), R.raw.vocal1,R.id.vocal1));
        soundsById.put(R.id.vocal2, new SoundInfo(SoundInfo.SoundType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal2, 1), R.raw.vocal2,R.id.vocal2));
        soundsById.put(R.id.vocal3, new SoundInfo(SoundInfo.SoundType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal3, 1), R.raw.vocal3,R.id.vocal3));
        soundsById.put(R.id.vocal4, new SoundInfo(SoundInfo.SoundType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal4, 1),R.raw.vocal4,R.id.vocal4));
        soundsById.put(R.id.vocal5, new SoundInfo(SoundInfo.SoundType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal5, 1), R.raw.vocal5,R.id.vocal5));


        Logger.debug("ElectronicMusicPads:init() end");

    }


    //play the pad's sound, first stopping other playing sounds of a limited type
    public void playSound(int soundId) {
        // The argument is a pad view id (the map key), not a SoundPool sample id; an id not loaded
        // by init gives null here and a NullPointerException below.
        SoundInfo sound = soundsById.get(soundId);
        // A limited type first stops every active stream of its type, including this pad's own. A
        // second press therefore restarts the sound instead of layering it.
        if (isLimitedType(sound.getType())) {
            stopSoundsOfType(sound.getType());
        }
        float rightVolume,leftVolume;
        // Both channels get the same gain, for example volume 40 gives 0.4 on each.
        leftVolume = rightVolume =sound.getVolume() / 100f;
        // Plays at priority 0 with the SoundInfo loop count (-1 repeats, 0 plays once) and rate 1,
        // normal speed. The returned stream id, which is 0 on failure, replaces the pad's stored
        // one.
        sound.setStreamId(soundPool.play(sound.getSoundId(), leftVolume, rightVolume, 0, sound.getLoop(), 1));
        // The event's first sample is the pad's current volume.
        PlayEvent event = new PlayEvent(sound.getResId(), sound.getStreamId(),
                System.currentTimeMillis(), sound.getLoop() == -1, sound.getVolume());
        recordPlayEvent(event);
    }

    public void stopSound(int soundId) {
        SoundInfo sound = soundsById.get(soundId);
        //the sound should not be null...
        if (sound.getStreamId() != -1) {
            // Stops the stream and hands its event to releaseStream, which drops it or reports it
            // to the recorder. Resetting to -1 makes a later stop a no-op.
            soundPool.stop(sound.getStreamId());
            releaseStream(sound.getStreamId());
            sound.setStreamId(-1);
        }
    }

    /**
     * The volume is stored even when no stream is active, so the next playSound uses it. A live
     * stream is re-leveled at once and the change is logged.
     */
    public void setVolume(SoundInfo sound, int volume) {
        sound.setVolume(volume);
        if (sound.getStreamId() != -1) {
            float leftVolume, rightVolume;
            leftVolume = rightVolume = sound.getVolume() / 100f;
            soundPool.setVolume(sound.getStreamId(), leftVolume, rightVolume);

            if (recorder == null) {
                //if not recording, record the volume change on the stream's play event
                for (PlayEvent event : playEvents) {
                    // Only the first event with this stream id receives the sample.
                    if (event.getStreamId() == sound.getStreamId()) {
                        event.addSample(volume);
                        break;
                    }
                }
            } else {
                //otherwise record the volume change with the recording
                recorder.setStreamVolume(sound.getStreamId(), volume);
            }
        }
    }

    /**
     * autoPause pauses every active stream in the pool, and the recorder, when present, is paused
     * alongside.
     */
    public void pause() {
        // The pool is null until init has run.
        if (soundPool != null) soundPool.autoPause();
        if (recorder != null) {
            recorder.pause();
        }
    }

    /**
     * Counterpart of pause: autoResume restarts the streams that autoPause paused.
     */
    public void resume() {
        if (soundPool != null) soundPool.autoResume();
        if (recorder != null) {
            recorder.resume();
        }
    }

    /**
     * The pool must not be used after release. Clearing instance makes getInstance build a new
     * manager, but references already held still point to this one.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        instance = null;
    }

    public void startRecording() {
        // Play-once events that started more than 8 s ago are dropped before the list is handed to
        // the recorder.
        prunePlayEvents();
        recorder = new RecordSession(System.currentTimeMillis(), playEvents);
    }

    public void stopAll(RecordSession.PadSaveListener listener) {

        //Stop every sound stream in the pool.
        for (SoundInfo sound : soundsById.values()) {
            // Every pad ends with stream id -1, so later stopSound and setVolume calls skip it.
            soundPool.stop(sound.getStreamId());
            sound.setStreamId(-1);
        }
        // Pending events are discarded whether or not a recording was running.
        playEvents.clear();

        long now = System.currentTimeMillis();
        // With no active recording, the listener only receives onSaveFailed.
        if (recorder == null) {
            listener.onSaveFailed();
        }
        else{
            recorder.stop(now, listener);
        }
    }

    /**
     * Requires an active recording, because recorder is used without a null check. Afterwards the
     * manager goes back to collecting playEvents.
     */
    public void saveRecording(RecordSession.RecordResult recordResult, String name, boolean prompt) {
        recorder.save(recordResult, name, prompt);
        recorder = null;

    }

    /**
     * Works with or without an active recording; either way the manager leaves recording mode.
     */
    public void cancelRecording() {
        if (recorder != null) {
            recorder.cancel();
        }
        recorder = null;

    }

    /**
     * synchronized, so two threads calling at the same time get the same instance.
     */
    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }



    /**
     * Returns a new list in init's load order. The SoundInfo objects in it are the live ones, so
     * setStreamId or setVolume on them changes the manager's state.
     */
    public List<SoundInfo> getSounds() {
        List<SoundInfo> sl = new ArrayList<>();
        sl.addAll(soundsById.values());
        return sl;
    }

    public SoundInfo getSound(int id)
    {
        // Returns null for a view id that init did not load.
        return soundsById.get(id);

    }
    private void releaseStream(int streamId) {
        //without recording, remove the stream's event from playEvents
        if (recorder == null) {
            // Only the first event with this stream id is removed.
            List<PlayEvent> list=new ArrayList<>();
            for (PlayEvent event: playEvents) {
                if (event.getStreamId() == streamId) {
                    list.add(event);
                    break;
                }
            }
            playEvents.removeAll(list);
        } else {

            // During recording, the release time goes to the recorder and playEvents is left
            // unchanged.
            recorder.release(streamId, System.currentTimeMillis());
        }
    }

    /*
     * If recording has not begun then keep track of the sound event. However, if recording has begun
     * then pass the event to the recorder.
     */
    private void recordPlayEvent(PlayEvent event) {
        if (recorder == null) {
            playEvents.add(event);
            if (!event.isOneShot()) {
                prunePlayEvents();
            }
        } else {
            recorder.recordEvent(event);
        }
    }

    // Remove PlayEvents that are not oneShot and started more than 8 seconds ago
    private void prunePlayEvents() {
        // Example: an event that started at 1000 ms is removed at 9001 ms (8001 > 8000) but kept
        // at 9000 ms. The separate list avoids changing playEvents while iterating over it.
        List<PlayEvent> deleteList=new ArrayList<>();
        for (PlayEvent event : playEvents) {
            if (!event.isOneShot() && System.currentTimeMillis() - event.getStartTime() > 8000) {
                deleteList.add(event);
            }
        }
        playEvents.removeAll(deleteList);
    }

    private void stopSoundsOfType(SoundInfo.SoundType type) {
        // Counts pads of this type whether or not they are playing.
        int found = 0;
        for (SoundInfo sound : soundsById.values()) {
            if (sound.getType() == type) {
                if (sound.getStreamId() != -1) {
                    soundPool.stop(sound.getStreamId());
                    releaseStream(sound.getStreamId());
                    sound.setStreamId(-1);
                }
                ++found;
            }
            // Scanning ends once six sounds of this type have been seen, matching the six pads per
            // type loaded in init; as the map keeps load order, those six are contiguous.
            if (found > 5) {
                break;
            }
        }
    }

    /**
     * Synth and vocal are left out, so their pads can layer over one another. They are also the
     * types SoundInfo plays once.
     */
    private boolean isLimitedType(SoundInfo.SoundType type) {
        return type == SoundInfo.SoundType.TYPE_BASS
                || type == SoundInfo.SoundType.TYPE_DRUM
                || type == SoundInfo.SoundType.TYPE_LOOP
                || type == SoundInfo.SoundType.TYPE_LEAD
                || type == SoundInfo.SoundType.TYPE_MELODIC
                || type == SoundInfo.SoundType.TYPE_PERCISSION;
    }


    public boolean isLoaded () {
        // True only after init filled the map and built the pool.
        return soundsById != null && soundPool != null && soundsById.size() > 0;
    }
}

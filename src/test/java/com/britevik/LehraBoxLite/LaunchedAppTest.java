package com.britevik.LehraBoxLite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

/**
 * Starts the app as the Android launcher does, on a fresh process, with the media player told how
 * long the MIDI file that it plays lasts (Robolectric plays no MIDI).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedAppTest {
    /** The MIDI meta event that sets the tempo. */
    static final int TEMPO = 0x51;

    LehraBoxLite activity;
    ActivityController<? extends LehraBoxLite> controller;

    @Before
    public void freshProcess() {
        // These statics outlive any one activity and all tests share a JVM, so each test resets
        // them as a new process would start.
        LehraBoxLite.riyazSettings = new int[] { 60, 20, 1, 1 };
        LehraBoxLite.riyazIndex = LehraBoxLite.currentRiyazStep = 0;
        LehraBoxLite.savedBpm = 60;
        LehraBoxLite.resumingFromIntent = false;
        // The lambda runs only when the player gets a source, after launch has set activity;
        // 3,200,000,000 µs of MIDI gives 3,200,000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo((int) (midi().getMicrosecondLength() / 1000), 0));
    }

    void launch(String lehraData) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent starts whichever activity the manifest marks as launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (lehraData != null)
            intent.putExtra("LehraData", lehraData);
        // asSubclass throws ClassCastException if that activity is not a LehraBoxLite.
        Class<?> launched = Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(launched.asSubclass(LehraBoxLite.class), intent).setup();
        activity = controller.get();
        // The main looper is paused under Robolectric, so posted work runs only when idled.
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the given time pass while playing: the looper's clock runs on and, as the ticker reads
     * the wall clock that Robolectric leaves alone, playback's start moves back as far.
     */
    static void elapse(int seconds) {
        // The start moves back before the looper runs, so ticks fired during idleFor already see
        // the elapsed time.
        LehraBoxLite.lastStartMillis -= seconds * 1000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Sequence midi() {
        try {
            return MidiSystem.getSequence(new File(activity.midiFilePath));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void select(int spinnerId, int position) {
        spinner(spinnerId).setSelection(position);
        idle();
    }

    Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The MIDI messages of the written file with the given command (a short message's, or TEMPO). */
    List<Integer> midiData(int command) {
        List<Integer> values = new ArrayList<>();
        for (MidiEvent event : eventsOf(midi())) {
            if (event.getMessage() instanceof ShortMessage message && message.getCommand() == command)
                values.add(message.getData1());
            if (event.getMessage() instanceof MetaMessage meta && meta.getType() == command) {
                byte[] us = meta.getData();
                // The tempo meta event holds microseconds per beat in three big-endian bytes;
                // 1,000,000 µs gives 60 bpm.
                values.add(60000000 / (((us[0] & 255) << 16) | ((us[1] & 255) << 8) | (us[2] & 255)));
            }
        }
        return values;
    }

    static List<MidiEvent> eventsOf(Sequence midi) {
        List<MidiEvent> events = new ArrayList<>();
        // Only the first track is read.
        for (int i = 0; i < midi.getTracks()[0].size(); i++)
            events.add(midi.getTracks()[0].get(i));
        return events;
    }
}

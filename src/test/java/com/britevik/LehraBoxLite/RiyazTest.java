/*
 * Checks riyaz mode, which plays a series of tempos in turn. Starting riyaz takes the settings in
 * LehraBoxLite.riyazSettings (60, 20, 1, 1 from LaunchedAppTest), relabels and locks the tempo
 * controls, and lets the lower and raise buttons choose a step. Playing writes one MIDI file
 * covering the steps from the chosen one on, and the run ends by itself. The settings dialog's
 * pickers are turned through their change listener, and the final tempo is kept at 180 at most.
 */
package com.britevik.LehraBoxLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import javax.sound.midi.ShortMessage;

public class RiyazTest extends LaunchedAppTest {
    @Test
    public void riyazStepsThroughItsTempos() throws Exception {
        launch(null);
        // This moves the normal tempo to 70 before riyaz, so the check after leaving riyaz can see
        // it come back.
        click(R.id.buttonBPM3);
        click(R.id.btnriyaz);
        // The total time is 01:48: three 16-beat cycles at 60 bpm make 48 s, and five at 80 bpm
        // make 60 s.
        assertEquals("01:48", text(R.id.timelapsetext));
        assertEquals("Tempo 1 of 2 for next 01:48s", text(R.id.riyaztimetxt));
        assertEquals("\u2669=60", text(R.id.bpmtext));
        assertEquals("Settings", text(R.id.buttonBPM1));
        assertFalse(activity.findViewById(R.id.buttonBPM2).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonBPM4).getVisibility());
        assertFalse(activity.findViewById(R.id.bpmBar).isEnabled());

        // The second press is at the last step, so it changes nothing, and the button is disabled.
        click(R.id.buttonBPM3);
        click(R.id.buttonBPM3);
        assertEquals("Tempo 2 of 2 for next 01:00s", text(R.id.riyaztimetxt));
        // Progress 50 is 80 bpm.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.bpmBar)).getProgress());
        assertFalse(activity.findViewById(R.id.buttonBPM3).isEnabled());
        click(R.id.btnplay);
        assertEquals(List.of(80), midiData(TEMPO));
        // Starting from step 2, only that step's five cycles are written, 60 s in all.
        assertEquals(60000000L, midi().getMicrosecondLength());
        click(R.id.btnplay);

        click(R.id.buttonBPM2);
        // Going down twice from step 2 stops at step 1.
        click(R.id.buttonBPM2);
        click(R.id.btnplay);
        assertEquals(List.of(60, 80), midiData(TEMPO));
        // Three cycles at 60 bpm and five at 80 bpm, with 24 notes each.
        assertEquals(24 * (3 + 5), midiData(ShortMessage.NOTE_ON).size());
        assertEquals(108000000L, midi().getMicrosecondLength());
        assertEquals("Tempo 1 of 2 for next 00:48s", text(R.id.riyaztimetxt));
        // After 49 s the first 48-second step is over, so less than a minute of step 2 is left.
        elapse(49);
        assertTrue(text(R.id.riyaztimetxt).startsWith("Tempo 2 of 2 for next 00:5"));
        assertEquals("\u2669=80", text(R.id.bpmtext));
        // 49 + 60 = 109 s passes the 108 s of the run, so riyaz ends and playback stops.
        elapse(60);
        assertFalse(activity.isPlaying);
        assertEquals("That was 01:48s of riyaz!", text(R.id.riyaztimetxt));

        click(R.id.btnriyaz);
        // Leaving riyaz brings back the tempo of 70 set before it, and unlocks the controls.
        assertEquals("\u2669=70", text(R.id.bpmtext));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonBPM4).getVisibility());
        assertTrue(activity.findViewById(R.id.bpmBar).isEnabled());
    }

    @Test
    public void settingsDialogKeepsTheFinalTempoWithin180() throws Exception {
        launch(null);
        click(R.id.btnriyaz);
        click(R.id.buttonBPM1);
        RiyazSettingsDialog dialog = (RiyazSettingsDialog) ShadowDialog.getLatestDialog();
        NumberPicker start = dialog.findViewById(R.id.npStSpeed);
        NumberPicker steps = dialog.findViewById(R.id.npStepSpeed);
        assertEquals(3, start.getValue());
        // With start 60, increment 20 and one step, the final tempo is 60 + 20 = 80.
        assertEquals("Final Tempo: 80 bpm\nApproximate riyaz Time: 2mins", summary(dialog));

        turn(steps, 3);
        // Three steps of 20 from 60 give 120.
        assertEquals("Final Tempo: 120 bpm\nApproximate riyaz Time: 4mins", summary(dialog));
        // Start value 11 stands for 140 bpm (value 3 stood for 60). Three steps of 20 would pass
        // 180, so steps drop to 2, since 140 + 2 × 20 = 180.
        turn(start, 11);
        assertEquals(2, steps.getValue());
        turn(dialog.findViewById(R.id.npIncSpeed), 2);
        // The increment picker at 2 makes the increment 30, and 140 + 2 × 30 = 200 is over 180, so
        // steps drop to 1.
        assertEquals(1, steps.getValue());
        turn(steps, 3);
        // A second step would reach 200, so the picker is held at 1.
        assertEquals(1, steps.getValue());
        turn(dialog.findViewById(R.id.npTimeSpeed), 2);
        assertEquals("Final Tempo: 170 bpm\nApproximate riyaz Time: 4mins", summary(dialog));

        dialog.findViewById(R.id.btnDlgOk).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // OK stores start 140, increment 30, one step and time value 2.
        assertArrayEquals(new int[] { 140, 30, 1, 2 }, LehraBoxLite.riyazSettings);
        assertEquals("Tempo 1 of 2 for next 03:54s", text(R.id.riyaztimetxt));
        assertEquals("\u2669=140", text(R.id.bpmtext));
    }

    /** Turns the picker to a value as the user's scroll does, telling its listener. */
    static void turn(NumberPicker picker, int value) {
        // setValueInternal with true fires the picker's value change listener, which the public
        // setValue does not do.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, value),
                ClassParameter.from(boolean.class, true));
    }

    static String summary(RiyazSettingsDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.riyaztimetv)).getText().toString();
    }
}

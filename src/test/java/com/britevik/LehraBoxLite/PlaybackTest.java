/*
 * Launches the app and checks playback. Pressing play writes a MIDI file and starts the media
 * player on it, a completion restarts the player from the beginning, and a second press stops it.
 * Tempo buttons, spinners, a saved composition passed in the LehraData extra, and phone call
 * states are each checked by reading the written file back with midiData.
 */
package com.britevik.LehraBoxLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

import javax.sound.midi.ShortMessage;

public class PlaybackTest extends LaunchedAppTest {
    @Test
    public void playWritesLoopsAndStopsTheLehra() throws Exception {
        launch(null);
        click(R.id.btnplay);
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
        assertEquals(State.STARTED, player.getState());
        // Desh raised to C, on the flute, at 60 bpm, 200 cycles of 16 beats
        assertEquals(32, midi().getResolution());
        // Program 73, counted from zero, is the flute in General MIDI.
        assertEquals(List.of(73), midiData(ShortMessage.PROGRAM_CHANGE));
        assertEquals(List.of(60), midiData(TEMPO));
        List<Integer> notes = midiData(ShortMessage.NOTE_ON);
        // 24 note-on events per cycle times 200 cycles.
        assertEquals(24 * 200, notes.size());
        assertEquals(List.of(72, 72, 72, 67), notes.subList(0, 4));
        // At 60 bpm a beat lasts one second, so 200 cycles of 16 beats come to 3,200 seconds, or
        // 3.2e9 microseconds.
        assertEquals(200 * 16 * 1000000L, midi().getMicrosecondLength());

        // Moving the start time and the looper on by three seconds makes the ticker show 00:03.
        elapse(3);
        assertEquals("00:03", text(R.id.timelapsetext));
        // A completed file must be played again from position 0 rather than leave the player
        // stopped.
        player.invokeCompletionListener();
        assertEquals(State.STARTED, player.getState());
        assertEquals(0, activity.mediaPlayer.getCurrentPosition());

        click(R.id.btnplay);
        assertFalse(activity.isPlaying);
        assertFalse(((ToggleButton) activity.findViewById(R.id.btnplay)).isChecked());
        // Stopping returns the player to IDLE, not just paused.
        assertEquals(State.IDLE, player.getState());
    }

    @Test
    public void tempoButtonsKeepTheTempoWithinBoundsAndRestart() throws Exception {
        launch(null);
        click(R.id.btnplay);
        // Starting from 60 bpm, these presses reach the upper bound of 180, which holds against
        // both raising buttons, and the lower bound of 30, which holds against both lowering
        // buttons.
        int[][] pressAndTempo = { { R.id.buttonBPM3, 70 }, { R.id.buttonBPM4, 140 }, { R.id.buttonBPM4, 180 },
                { R.id.buttonBPM3, 180 }, { R.id.buttonBPM1, 90 }, { R.id.buttonBPM1, 40 },
                { R.id.buttonBPM2, 30 }, { R.id.buttonBPM1, 30 } };
        for (int[] step : pressAndTempo) {
            click(step[0]);
            assertEquals("\u2669=" + step[1], text(R.id.bpmtext));
            // The seek bar's range starts at 30 bpm, so progress is the tempo minus 30.
            assertEquals(step[1] - 30, ((SeekBar) activity.findViewById(R.id.bpmBar)).getProgress());
            // Each change while playing rewrites the file with the new tempo.
            assertEquals(List.of(step[1]), midiData(TEMPO));
        }
        assertTrue(activity.isPlaying);
    }

    @Test
    public void spinnersChooseCompositionPitchAndInstrument() throws Exception {
        launch(null);
        click(R.id.btnplay);
        select(R.id.raagspinner, 0);
        assertEquals(List.of(72, 72, 72, 72, 71), midiData(ShortMessage.NOTE_ON).subList(0, 5));
        select(R.id.pitchspinner, 0);
        // Pitch position 0 moves every note down five semitones, as 72 becomes 67.
        assertEquals(List.of(67, 67, 67, 67, 66), midiData(ShortMessage.NOTE_ON).subList(0, 5));
        select(R.id.instspinner, 0);
        assertEquals(List.of(21), midiData(ShortMessage.PROGRAM_CHANGE));
        // After all three changes, a cycle holds 19 notes, repeated 200 times.
        assertEquals(19 * 200, midiData(ShortMessage.NOTE_ON).size());
        // Changing spinners while playing keeps the lehra playing.
        assertTrue(activity.isPlaying);
    }

    @Test
    public void savedCompositionIsLoadedLockedAndPlayed() throws Exception {
        // After loading this data, the composition spinner shows the name, the taal is at position
        // 1, the taal and composition spinners and the tap tempo button are disabled, and the
        // tempo reads 80.
        launch("My lehra|1|2|3|87|60 -1 62|32 32 64");
        assertEquals("Composer \u21ac My lehra", spinner(R.id.raagspinner).getSelectedItem());
        assertEquals(1, spinner(R.id.taalspinner).getSelectedItemPosition());
        assertFalse(activity.findViewById(R.id.taalspinner).isEnabled());
        assertFalse(activity.findViewById(R.id.raagspinner).isEnabled());
        assertFalse(activity.findViewById(R.id.btntaptempo).isEnabled());
        assertEquals("\u2669=80", text(R.id.bpmtext));

        click(R.id.btnplay);
        assertEquals(List.of(5), midiData(ShortMessage.PROGRAM_CHANGE));
        assertEquals(List.of(80), midiData(TEMPO));
        List<Integer> notes = midiData(ShortMessage.NOTE_ON);
        assertEquals(List.of(62, 64, 62, 64), notes.subList(0, 4));
        // The second note starts at tick 64, after the first note's length.
        assertEquals(64, eventsOf(midi()).stream()
                .filter(e -> e.getMessage() instanceof ShortMessage m && m.getCommand() == ShortMessage.NOTE_ON)
                .skip(1).findFirst().get().getTick());
        // 200 cycles of four beats at 80 bpm, 0.75 s a beat, come to 600 s.
        assertEquals(200 * 4 * 60 * 1000000L / 80, midi().getMicrosecondLength());

        Intent next = new Intent(activity.getIntent())
                .putExtra("LehraData", "Other|0|0|1|120|55|512");
        // The extra pause and resume after the new intent check that the new composition is still
        // shown on a later resume.
        controller.pause().newIntent(next).resume().pause().resume();
        idle();
        // Loading a new composition leaves the lehra stopped until play is pressed.
        assertFalse(activity.isPlaying);
        assertEquals("Composer \u21ac Other", spinner(R.id.raagspinner).getSelectedItem());
        click(R.id.btnplay);
        assertEquals(List.of(55), midiData(ShortMessage.NOTE_ON).subList(0, 1));
        assertEquals(List.of(120), midiData(TEMPO));
    }

    @Test
    public void callsPauseAndResumeTheLehra() throws Exception {
        launch(null);
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        // A call while stopped must not start playback when the call ends.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(activity.isPlaying);

        click(R.id.btnplay);
        // Both a ringing and an answered call stop the player, and going back to idle starts it
        // again.
        for (int call : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
            phone.setCallState(call);
            assertFalse(activity.isPlaying);
            assertEquals(State.IDLE, shadowOf(activity.mediaPlayer).getState());
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(activity.isPlaying);
            assertEquals(State.STARTED, shadowOf(activity.mediaPlayer).getState());
        }
    }
}

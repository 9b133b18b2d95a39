/*
 * Launches the app and checks the main screen as it first appears. It checks the default
 * composition, pitch and instrument, each spinner's item count, the checked lehra toggle and the
 * 60 bpm tempo. It also checks that the banner and interstitial ads are loaded and that the
 * activity's phone listener is registered with the TelephonyManager.
 */
package com.britevik.LehraBoxLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;

public class StartTest extends LaunchedAppTest {
    @Test
    public void opensTheMainScreen() throws Exception {
        launch(null);
        Spinner taal = spinner(R.id.taalspinner);
        Spinner composition = spinner(R.id.raagspinner);
        Spinner pitch = spinner(R.id.pitchspinner);
        Spinner instrument = spinner(R.id.instspinner);
        // This prints the screen state to the test output and asserts nothing.
        System.out.println("Main screen: taal " + taal.getSelectedItem() + ", composition "
                + composition.getSelectedItem() + ", pitch " + pitch.getSelectedItem() + ", instrument "
                + instrument.getSelectedItem() + ", tempo "
                + text(R.id.bpmtext));
        assertEquals("Desh", composition.getSelectedItem());
        assertEquals("C", pitch.getSelectedItem());
        assertEquals("Flute", instrument.getSelectedItem());
        assertEquals(4, taal.getCount());
        assertEquals(12, pitch.getCount());
        assertEquals(6, instrument.getCount());
        assertEquals(3, composition.getCount());
        assertTrue(((ToggleButton) activity.findViewById(R.id.btnlehra)).isChecked());
        assertEquals("\u2669=60", text(R.id.bpmtext));
        // The AdView used here shows "Ad" only after loadAd, so this shows that the banner load
        // was requested.
        assertEquals("Ad", text(R.id.adView));
        assertTrue(activity.interstitialAd.isLoaded());
        // PlaybackTest's call tests reach the app through this registered listener.
        assertSame(activity.phoneListener,
                shadowOf(activity.getSystemService(TelephonyManager.class)).getListener());
    }
}

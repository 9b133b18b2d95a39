package com.britevik.LehraBoxLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;

public class StartTest extends LaunchedAppTest {
    @Test
    public void opensTheMainScreen() throws Exception {
        launch(null);
        Spinner taal = activity.findViewById(R.id.taalspinner);
        Spinner composition = activity.findViewById(R.id.raagspinner);
        Spinner pitch = activity.findViewById(R.id.pitchspinner);
        Spinner instrument = activity.findViewById(R.id.instspinner);
        System.out.println("Main screen: taal " + taal.getSelectedItem() + ", composition "
                + composition.getSelectedItem() + ", pitch " + pitch.getSelectedItem() + ", instrument "
                + instrument.getSelectedItem() + ", tempo "
                + ((TextView) activity.findViewById(R.id.bpmtext)).getText());
        assertEquals("Desh", composition.getSelectedItem());
        assertEquals("C", pitch.getSelectedItem());
        assertEquals("Flute", instrument.getSelectedItem());
        assertEquals(4, taal.getCount());
        assertEquals(12, pitch.getCount());
        assertEquals(6, instrument.getCount());
        assertEquals(3, composition.getCount());
        assertTrue(((ToggleButton) activity.findViewById(R.id.btnlehra)).isChecked());
        assertEquals("\u2669=60", ((TextView) activity.findViewById(R.id.bpmtext)).getText().toString());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertTrue(activity.interstitialAd.isLoaded());
        assertSame(activity.phoneListener,
                shadowOf(activity.getSystemService(TelephonyManager.class)).getListener());
    }
}

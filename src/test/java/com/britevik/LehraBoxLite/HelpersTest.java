/*
 * Checks small helpers on their own, outside the launched app. It writes two ints through
 * IntOutputStream and compares the bytes with a ByteBuffer, loads a font asset through
 * TypefaceCache twice and then a missing one, and calls the StringUtils text and number helpers
 * with fixed inputs. Last, it writes a Binder into a Parcel and reads it back as a wrapper.
 */
package com.britevik.LehraBoxLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.util.text.StringUtils;

/**
 * Robolectric supplies the Android classes used here (Binder, Parcel and the application's assets)
 * on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void helpersGiveWhatTheirCallersUse() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IntOutputStream out = new IntOutputStream(bytes);
        out.writeNativeInt(-1);
        out.writeNativeInt(513);
        // The expected bytes are built in the platform's native order, so the test holds on either
        // byte order. 513 is 0x201, which has two non-zero bytes, so their places show which order
        // was written.
        ByteBuffer expected = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(-1).putInt(513);
        assertArrayEquals(expected.array(), bytes.toByteArray());

        assertNotNull(TypefaceCache.loadTypeface("fonts/fas.ttf", RuntimeEnvironment.getApplication()));
        // Two loads of the same path must give the very same Typeface instance, not just equal
        // ones.
        assertSame(TypefaceCache.loadTypeface("fonts/fas.ttf", RuntimeEnvironment.getApplication()),
                TypefaceCache.loadTypeface("fonts/fas.ttf", RuntimeEnvironment.getApplication()));
        // An asset that is not there is expected to give null rather than throw.
        assertNull(TypefaceCache.loadTypeface("fonts/none.ttf", RuntimeEnvironment.getApplication()));

        assertEquals("Final Tempo: 80", StringUtils.startBuilder("Final Tempo: ").append(80).toString());
        assertEquals(11, StringUtils.scaleAndOffset(7, 3, 2, 1));
        // A null text is passed and must not throw.
        assertEquals(5, StringUtils.lengthPlus(null, 1));
        // The leading count matches the number of parts that follow: four here and three in the
        // next call.
        assertEquals("a1b2", StringUtils.concatMixed(4, "a", 1, "b", 2));
        assertEquals("abc", StringUtils.concatThree(3, "a", "b", "c"));
        assertNotNull(StringUtils.remoteError("lost", new IllegalStateException()));

        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // Rewinding to 0 makes the read start at the binder just written, not past the end of the
        // data.
        parcel.setDataPosition(0);
        // The wrapper's asBinder must hand back the same Binder object that went into the parcel.
        assertSame(binder, StringUtils.readWrapper(parcel).asBinder());
    }
}

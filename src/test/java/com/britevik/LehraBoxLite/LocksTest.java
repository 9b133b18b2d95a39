/*
 * Launches the app and checks the features the lite build locks. Locked controls show a notice
 * toast and go back to their old state, and the taal choices after the first open an info dialog
 * offering a Composer app. The composer and volume buttons open store pages or launch an installed
 * package, and an interstitial ad shows on some tempo changes. The helpers pressOk, startedIntent
 * and install share the activity built by launch, and a test must call launch first.
 */
package com.britevik.LehraBoxLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LocksTest extends LaunchedAppTest {
    /**
     * Common prefix of every store address the app is expected to open.
     */
    static final String STORE = "https://play.google.com/store/";

    @Test
    public void liteLocksShowTheNoticeAndPutTheControlBack() throws Exception {
        launch(null);
        // The lehra toggle starts checked (see StartTest), so each click tries to change a toggle,
        // and kept holds the state it must show afterwards.
        int[] lockedToggles = { R.id.btnlehra, R.id.btntanpura, R.id.btnmetronome };
        boolean[] kept = { true, false, false };
        for (int i = 0; i < lockedToggles.length; i++) {
            click(lockedToggles[i]);
            assertEquals(kept[i], ((ToggleButton) activity.findViewById(lockedToggles[i])).isChecked());
        }
        // These three buttons are locked too, and each click adds one toast.
        for (int id : new int[] { R.id.btnbookmark, R.id.subnoteBtn1, R.id.subnoteBtn2 })
            click(id);
        SeekBar bar = activity.findViewById(R.id.bpmBar);
        // setProgressInternal is called with fromUser true, so the seek bar's listener sees a user
        // drag, which a plain setProgress call would not report.
        ReflectionHelpers.callInstanceMethod(bar, "setProgressInternal", ClassParameter.from(int.class, 100),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        // Progress 30 is 60 bpm, since progress is tempo minus 30, so the drag to 100 was undone.
        assertEquals(30, bar.getProgress());
        // Seven toasts: three toggles, three buttons and the seek bar.
        assertEquals(7, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This feature is not available in the lite version"));
    }

    @Test
    public void otherTaalsOfferTheComposerAndGoBackToTheFirst() throws Exception {
        launch(null);
        select(R.id.taalspinner, 2);
        // Choosing position 2 snaps the taal spinner back to the first taal.
        assertEquals(0, spinner(R.id.taalspinner).getSelectedItemPosition());
        assertEquals("Download Composer", pressOk());
        // With no Composer installed, OK opens the lite Composer's store page.
        assertEquals(STORE + "apps/details?id=com.britevik.LBComposerLite", startedIntent().getDataString());

        // Once the full Composer is registered as launchable, position 1 offers to launch it
        // instead of the download.
        install("com.britevik.LBComposer");
        select(R.id.taalspinner, 1);
        assertEquals("Launch Composer", pressOk());
        assertEquals("com.britevik.LBComposer", startedIntent().getComponent().getPackageName());
    }

    @Test
    public void composerButtonLaunchesOrOffersAComposer() throws Exception {
        launch(null);
        click(R.id.btntaptempo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("LBComposer is not available", shadowOf(dialog).getTitle());
        // Cancel must close the dialog without starting anything, so the next started activity is
        // null.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.btntaptempo);
        pressOk();
        assertEquals(STORE + "apps/details?id=com.britevik.LBComposerLite", startedIntent().getDataString());

        // With only the lite Composer installed, the button launches it straight away, with no
        // dialog.
        install("com.britevik.LBComposerLite");
        click(R.id.btntaptempo);
        assertEquals("com.britevik.LBComposerLite", startedIntent().getComponent().getPackageName());
        // Once both are installed, the full Composer wins, and it is started with
        // FLAG_ACTIVITY_CLEAR_TOP.
        install("com.britevik.LBComposer");
        click(R.id.btntaptempo);
        Intent full = startedIntent();
        assertEquals("com.britevik.LBComposer", full.getComponent().getPackageName());
        assertTrue((full.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void moreFromOpensThePublishersStorePage() throws Exception {
        launch(null);
        click(R.id.btnvolume);
        assertEquals("More from ExampleApps", pressOk());
        Intent store = startedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "search?q=pub:BriteVik", store.getDataString());
    }

    @Test
    public void interstitialShowsOnEvery13thTempoChangeAndReloads() throws Exception {
        launch(null);
        // A one-element array lets the anonymous listener below change the count.
        int[] closed = { 0 };
        // The InterstitialAd used in these tests calls onAdClosed as soon as show runs, so the
        // number of closes counts the number of shows.
        activity.interstitialAd.setAdListener(new AdCloseListener(activity) {
            @Override
            public void onAdClosed() {
                closed[0]++;
                // Calling super keeps the activity's own close handling, which the isLoaded check
                // after each press depends on.
                super.onAdClosed();
            }
        });
        // The first ad closes on the third tempo change, and the next one thirteen changes later,
        // on the sixteenth.
        int[] closedAfter = { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };
        for (int change = 0; change < closedAfter.length; change++) {
            click(R.id.buttonBPM2);
            assertEquals(closedAfter[change], closed[0]);
            assertTrue(activity.interstitialAd.isLoaded());
        }
    }

    /** Presses OK in the info dialog, which must close it; gives the dialog's title. */
    String pressOk() {
        // The latest dialog must still be showing before OK is pressed, so a dialog closed by an
        // earlier step fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(dialog).getTitle().toString();
    }

    Intent startedIntent() {
        // This takes the next started intent off Robolectric's queue and gives null when there is
        // none left.
        return shadowOf(activity).getNextStartedActivity();
    }

    void install(String packageName) throws Exception {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The activity name is made up, since only the package name is checked by the tests.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        // A MAIN and LAUNCHER filter is what lets the app find a launch intent for the package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }
}

/*
 * Runs a single-screen lehra player in which spinners choose taal, composition, pitch and
 * instrument, while buttons and a seek bar set the tempo, and a riyaz mode steps through a rising
 * series of tempos. On play, exportPattern turns the selected composition into a binary file, and
 * the native writeToFile is given that file's name and turns it into the MIDI file that
 * MediaPlayer plays while a posted TickTask runs. The composition is either built in or parsed by
 * setupUi from a pipe-separated LehraData intent extra. Much state is static and shared with the
 * listener classes, so compositions and raagIndexes must be filled before setupUi runs. Likewise,
 * riyazTempos must be built by updateRiyazTempo before riyaz playback or riyaz button updates read
 * it, and stop must reset the player before play can hand it a new data source.
 */
package com.britevik.LehraBoxLite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class LehraBoxLite extends Activity {

    // variables
    static Dialog infoDialog = null;
    /**
     * Listener bound to this activity, registered for call-state changes in onCreate and
     * unregistered with LISTEN_NONE in onDestroy.
     */
    PhoneStateListener phoneListener = new CallStateListener(this);
    static TelephonyManager telephonyManager;
    static Typeface symbolTypeface;
    static ToggleButton riyazToggle;
    static ToggleButton playToggle;
    static TextView timeLapseText;
    static int tickDelayMillis = 50;
    static TextView matraText;
    static TextView riyazTimeText;
    /**
     * MIDI program numbers indexed by instrument spinner position. exportPattern writes the entry
     * minus one, so the instrument position must stay below the six entries here.
     */
    static int[] midiPrograms = { 22, 1, 74, 6, 26, 12 };
    static SeekBar bpmBar;
    /**
     * Lowest tempo. The seek bar's progress holds tempo minus this value, so progress 45 means 75
     * BPM, and every read adds it back.
     */
    static int minBpm = 30;
    Boolean isPlaying;
    Boolean wasPlayingBeforeCall;
    /**
     * Parallel lists: patternNotes holds note numbers, with -1 marking a rest, and patternBeats
     * holds the matching lengths. Both must stay the same length because exportPattern walks the
     * notes and reads beats at the same index.
     */
    private static Vector patternBeats = new Vector();
    private static Vector patternNotes = new Vector();
    int currentBpm;
    /**
     * With nsteps n there are n+1 tempos, so these defaults give 60 and 80.
     */
    static int[] riyazSettings = { 60, 20, 1, 1 }; // start, increment, nsteps, minutes per step
    /**
     * currentRiyazStep is the step shown on the buttons and bar, while riyazIndex is the step
     * playback and totals start from. play copies the former into the latter.
     */
    static int currentRiyazStep = 0;
    static int riyazIndex;
    /**
     * Manual tempo, kept aside while riyaz mode drives the bar so that updateRiyazButtons can
     * restore it when riyaz is switched off.
     */
    static int savedBpm = 60;
    /**
     * Null until updateRiyazTempo(true, ...) builds it, so riyaz playback and the riyaz branch of
     * updateRiyazButtons depend on that call having run first.
     */
    static int[] riyazTempos;
    static int[] riyazBeatLengths;
    static int riyazTotalSeconds = 0;
    /**
     * Beats per cycle, used to turn riyaz minutes into whole cycles and the cycles back into
     * seconds.
     */
    static int beatDivisor = 16;
    MediaPlayer mediaPlayer;
    /**
     * Raw LehraData extra, or null when the built-in compositions are used. Being static, it keeps
     * its value across activity instances in the process, and reloadFromIntent compares against
     * it.
     */
    static String savedLehraData;
    String midiFilePath;
    /**
     * Maps a raag spinner position to an index into compositions. onCreate sets it to the identity
     * 0, 1, 2.
     */
    static int[] raagIndexes = new int[3];
    int taalPosition;
    static boolean resumingFromIntent = false;
    ArrayAdapter taalAdapter;
    ArrayAdapter pitchAdapter;
    RiyazSettingsData[] compositions;
    ArrayAdapter instAdapter;
    ArrayAdapter raagAdapter;
    InterstitialAd interstitialAd;
    /**
     * Counts setBpm calls modulo 13 for showAdEveryThirteen; onCreate starts it at zero.
     */
    int adCounter;
    SeekBar.OnSeekBarChangeListener bpmSeekListener = new SeekBarListener(this);
    Handler handler = new Handler();

    // Load the native library
    static {
        // Loads the native library expected to provide writeToFile, which exportPattern calls on
        // every play.
        System.loadLibrary("sscore");
    }

    // methods
    private void setupUi() {
        // set up the banner ad
        MobileAds.initialize(this, new AdInitListener(this));

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // set up interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdCloseListener(this));

        // create the dialog
        infoDialog = new Dialog(this);
        // A single dialog serves both launch and download prompts. showLaunchDialog and
        // showDownloadDialog replace its title, message and OK listener before each show, so the
        // last caller's listener is the one in effect.
        infoDialog.setContentView(R.layout.alertdialog);

        Button cancelButton = (Button) infoDialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new DismissClickListener(this));

        playToggle = (ToggleButton) this.findViewById(R.id.btnplay);
        riyazToggle = (ToggleButton) this.findViewById(R.id.btnriyaz);

        // set symbols
        symbolTypeface = TypefaceCache.loadTypeface("fonts/fas.ttf", this);
        // Each listed button gets the symbol font, so its text is drawn with glyphs from that font
        // rather than the default typeface.
        int[] buttonIds = { R.id.btnbookmark, R.id.btnplay, R.id.btntaptempo,
                R.id.buttonBPM1, R.id.buttonBPM2, R.id.buttonBPM3,
                R.id.buttonBPM4, R.id.subnoteBtn1, R.id.subnoteBtn2,
                R.id.btnvolume };
        for (int i = 0; i < buttonIds.length; i++) {
            Button b = (Button) this.findViewById(buttonIds[i]);
            b.setTypeface(symbolTypeface);
        }
        timeLapseText = (TextView) this.findViewById(R.id.timelapsetext);
        matraText = (TextView) this.findViewById(R.id.matratext);
        riyazTimeText = (TextView) this.findViewById(R.id.riyaztimetxt);
        riyazTimeText.setText("");
        matraText.setMovementMethod(LinkMovementMethod.getInstance());
        matraText.setText(Html.fromHtml("Get <a href='market://details?id=com.britevik.LehraBox'>Lehra Box</a> full version."));
        // create the spinners
        bpmBar = (SeekBar) findViewById(R.id.bpmBar);
        bpmBar.setOnSeekBarChangeListener(bpmSeekListener);

        // Default tempo before a saved composition or a button changes it. Only the field is set
        // here, not the bar or label.
        currentBpm = 60;
        Spinner taalSpinner = (Spinner) findViewById(R.id.taalspinner);
        String[] taalNames = this.getResources().getStringArray(
                R.array.taalnames);
        taalAdapter = new ArrayAdapter(this, R.layout.row, R.id.rowtext,
                taalNames);
        taalAdapter.setDropDownViewResource(R.layout.row_dropdown);
        taalSpinner.setAdapter(taalAdapter);
        // Taal changes go to their own listener, separate from the shared listener used below for
        // raag, pitch and instrument.
        taalSpinner.setOnItemSelectedListener(new InstrumentSelectListener(
                this, this, taalAdapter));

        Spinner raagSpinner = (Spinner) findViewById(R.id.raagspinner);
        Spinner pitchSpinner = (Spinner) findViewById(R.id.pitchspinner);
        Spinner instSpinner = (Spinner) findViewById(R.id.instspinner);
        String[] pitchNames = this.getResources().getStringArray(
                R.array.pitchnames);
        pitchAdapter = new ArrayAdapter(this, R.layout.row, R.id.rowtext,
                pitchNames);
        pitchAdapter.setDropDownViewResource(R.layout.row_dropdown);
        pitchSpinner.setAdapter(pitchAdapter);
        String[] instNames = this.getResources().getStringArray(
                R.array.instnames);
        instAdapter = new ArrayAdapter(this, R.layout.row, R.id.rowtext,
                instNames);
        instAdapter.setDropDownViewResource(R.layout.row_dropdown);
        instSpinner.setAdapter(instAdapter);
        // Starts on the third instrument, which makes exportPattern use midiPrograms[2].
        instSpinner.setSelection(2);

        // get a list of compositions for this taal.
        ArrayList compositionList = new ArrayList();
        // With no saved data, the composition list comes from the built-in compositions, in the
        // order given by raagIndexes.
        if (savedLehraData == null) { // default taal
            taalSpinner.setEnabled(true);
            raagSpinner.setEnabled(true);
            patternBeats.clear();
            patternNotes.clear();
            for (int i = 0; i < raagIndexes.length; i++) {
                compositionList.add(compositions[raagIndexes[i]].label);
            }
        } else { // saved composition
            // Saved data fields, in order: name, taal position, pitch offset, instrument position,
            // tempo, space-separated notes and space-separated beat lengths. A missing field
            // throws ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException
            // out of setupUi.
            String[] cdataList = savedLehraData.split("\\|");
            compositionList.add("Composer \u21ac " + cdataList[0]);
            taalPosition = Integer.parseInt(cdataList[1]);
            taalSpinner.setSelection(taalPosition);

            // The pitch spinner sits three places above the stored offset, and notes are stored
            // three lower, so exportPattern's addition restores them. For example, offset 2
            // selects position 5, and note 64 is kept as 61 and exported as 61 + 5 = 66.
            pitchSpinner.setSelection(Integer.parseInt(cdataList[2]) + 3);
            instSpinner.setSelection(Integer.parseInt(cdataList[3]));
            savedBpm = Integer.parseInt(cdataList[4]);
            // Integer division and multiplication round the tempo down to a multiple of ten, so 87
            // becomes 80 before the bar and label are set.
            savedBpm = savedBpm/10;
            savedBpm = savedBpm * 10;
            bpmBar.setProgress(savedBpm-minBpm);
            setBpm(savedBpm);
            String[] nlist = cdataList[5].split("\\s");
            patternBeats.clear();
            patternNotes.clear();
            for (int i = 0; i < nlist.length; i++) {
                int pitch = Integer.parseInt(nlist[i]);
                // Rests stay -1 so that exportPattern still recognises them and skips transposing
                // them.
                if (pitch != -1)
                    pitch = pitch - 3;
                patternNotes.add(pitch);
            }
            // Beat lengths are stored as given, unlike built-in durations, which exportPattern
            // doubles.
            nlist = cdataList[6].split("\\s");
            for (int i = 0; i < nlist.length; i++) {
                patternBeats.add(Integer.parseInt(nlist[i]));
            }
        }

        raagAdapter = new ArrayAdapter(this, R.layout.row, R.id.rowtext,
                compositionList);
        raagAdapter.setDropDownViewResource(R.layout.row_dropdown);
        raagSpinner.setAdapter(raagAdapter);
        // One listener instance serves the raag, pitch and instrument spinners.
        RaagSelectListener mixedListener = new RaagSelectListener(
                this, this, raagAdapter);
        raagSpinner.setOnItemSelectedListener(mixedListener);
        pitchSpinner.setOnItemSelectedListener(mixedListener);
        instSpinner.setOnItemSelectedListener(mixedListener);

        // The built-in path enables the composer button, taal and raag, then picks the second
        // composition and pitch position 5. A saved composition locks taal, raag and the composer
        // button so the loaded pattern cannot be swapped from this screen.
        if (savedLehraData == null) { // manual composition
            Button tapTempoBtn = (Button) findViewById(R.id.btntaptempo);
            tapTempoBtn.setEnabled(true);
            taalSpinner.setEnabled(true);
            raagSpinner.setEnabled(true);
            raagSpinner.setSelection(1);
            pitchSpinner.setSelection(5);
            patternBeats.clear();
            patternNotes.clear();
        } else { // saved composition
            Button tapTempoBtn = (Button) findViewById(R.id.btntaptempo);
            tapTempoBtn.setEnabled(false);
            taalSpinner.setEnabled(false);
            raagSpinner.setEnabled(false);
        }
    }

    /**
     * Handles the composer button by stopping playback, then trying the full composer app, then
     * the lite one, and otherwise offering a download. Any other button id shows the lite-version
     * toast.
     */
    public void onBtnClicked(View source) {
        int id = source.getId();
        Intent intent = null;
        switch (id) {
        case R.id.btntaptempo:
            if (isPlaying)
                stop();
            intent = getPackageManager().getLaunchIntentForPackage(
                    "com.britevik.LBComposer");
            // grab a handle to LBComposer (full version)
            if (intent != null) {
                try {
                    // Confirms the package is known to the package manager. If the lookup fails,
                    // nothing is launched and the method returns.
                    getPackageManager().getPackageInfo(
                            "com.britevik.LBComposer", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // LBComposer (full) not installed, see for lite
                intent = getPackageManager().getLaunchIntentForPackage(
                        "com.britevik.LBComposerLite");
                if (intent != null) { // LBComposer (lite) is installed

                    try {
                        getPackageManager().getPackageInfo(
                                "com.britevik.LBComposerLite", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The lite app is started in a new task, whereas the full app above gets
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // no composer installed
                    String dmsg = "LehraBoxLite can work with LBComposer providing you additional lehra compositions along with an option to compose and share your own lehra compositions. This however, requires either LBComposer or LBComposerLite to be installed. Do you want to install either one of them from the Play! store now?";
                    // The OK button of this dialog opens the store for the lite composer package
                    // through PlayStoreClickListener.
                    showDownloadDialog("LBComposer is not available", dmsg,
                            "com.britevik.LBComposerLite");
                    return;
                }
            }
            break;
        default:
            showLockedFeature(0);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i;
        super.onCreate(savedInstanceState);
        adCounter = 0;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);
        isPlaying = wasPlayingBeforeCall = false;
        // The MIDI output path sits in the app's private files directory. exportPattern deletes
        // any old copy and writes this path into the data file for the native writer.
        String ddir = getFilesDir().getPath();
        midiFilePath = ddir + "/" + "arhel.mid";
        Intent startIntent = getIntent();
        boolean presLehraData = startIntent.hasExtra("LehraData");
        // A present LehraData extra switches setupUi into saved-composition mode.
        savedLehraData = presLehraData ? startIntent.getExtras().getString(
                "LehraData") : null;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new RiyazCompletionListener(this));
        // Three built-in compositions. Within each one, the notes and durations arrays must be the
        // same length (19, 24 and 21 here), because exportPattern reads durations at each note's
        // index.
        compositions = new RiyazSettingsData[3];
        compositions[0] = new RiyazSettingsData();
        compositions[0].label = "Chandra Kauns";
        compositions[0].notes = new int[] { 67, 67, 67, 67, 66, 63, 60, 63,
                66, 67, 66, 63, 60, 58, 55, 58, 60, 63, 66 };
        compositions[0].durations = new int[] { 16, 16, 16, 16, 16, 16, 8, 8,
                8, 8, 16, 16, 16, 8, 8, 16, 16, 16, 16 };
        compositions[1] = new RiyazSettingsData();
        compositions[1].label = "Desh";
        compositions[1].notes = new int[] { 67, 67, 67, 62, 66, 67, 69, 65,
                62, 57, 60, 62, 64, 60, 59, 57, 57, 54, 55, 57, 60, 62, 66, 66 };
        compositions[1].durations = new int[] { 16, 16, 16, 4, 4, 4, 4, 16, 16,
                8, 8, 8, 8, 16, 16, 8, 8, 8, 8, 16, 16, 16, 8, 8 };

        compositions[2] = new RiyazSettingsData();
        compositions[2].label = "Kirwani";
        compositions[2].notes = new int[] { 55, 55, 55, 55, 58, 62, 62, 62,
                62, 63, 60, 58, 57, 55, 57, 60, 58, 57, 55, 51, 54 };
        compositions[2].durations = new int[] { 16, 16, 16, 8, 8, 16, 16, 16,
                8, 8, 16, 8, 8, 16, 8, 8, 16, 8, 8, 16, 16 };

        for (i = 0; i < 3; i++)
            raagIndexes[i] = i;
        // setupUi reads compositions[raagIndexes[i]] for the raag list, so both must be filled
        // before this call.
        setupUi();
        telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The call-state listener is registered only when the telephony service is available, and
        // onDestroy applies the same check before unregistering.
        if (telephonyManager != null)
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Shows the interstitial once every thirteen calls, and only if it has finished loading.
     * Starting from zero, the counter reaches 3 on the 3rd, 16th and 29th calls.
     */
    final void showAdEveryThirteen() {
        adCounter++;
        adCounter = adCounter % 13;
        if (adCounter == 3) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Restarts only when the LehraData extra actually changed: it appeared, it disappeared, or its
     * text differs. Equal strings, or null both times, leave playback and the UI untouched.
     */
    private void reloadFromIntent(Intent source) {
        String oldLehraData = LehraBoxLite.savedLehraData;
        boolean presLehraData = source.hasExtra("LehraData");
        LehraBoxLite.savedLehraData = presLehraData ? source.getExtras()
                .getString("LehraData") : null;
        boolean needsRestart;
        if (oldLehraData == null && LehraBoxLite.savedLehraData != null) {
            needsRestart = true;
        } else if (oldLehraData != null && LehraBoxLite.savedLehraData == null) {
            needsRestart = true;
        } else if (oldLehraData != null && LehraBoxLite.savedLehraData != null) {
            needsRestart = !oldLehraData.equals(LehraBoxLite.savedLehraData);
        } else {
            needsRestart = false;
        }
        if (needsRestart) {
            stop();
            setupUi();
        }
    }

    /**
     * Reuses the shared dialog so that OK starts the given launch intent through
     * IntentClickListener.
     */
    private void showLaunchDialog(String titleVal, String descVal, Intent launchIntent) {
        infoDialog.setTitle(titleVal);
        TextView tv = (TextView) infoDialog.findViewById(R.id.adMsg);
        tv.setText(descVal);
        Button okButton = (Button) infoDialog.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new IntentClickListener(this, launchIntent));
        infoDialog.show();

    }

    /**
     * Reuses the shared dialog so that OK goes to the Play store target pkgVal through
     * PlayStoreClickListener.
     */
    private void showDownloadDialog(String titleVal, String descVal,
            String pkgVal) {
        infoDialog.setTitle(titleVal);
        TextView tv = (TextView) infoDialog.findViewById(R.id.adMsg);
        tv.setText(descVal);
        Button okButton = (Button) infoDialog.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new PlayStoreClickListener(this, pkgVal));
        infoDialog.show();
    }

    /**
     * Turns seconds into [h]h:mm:ss, with hours shown only when nonzero. For example, 45 gives
     * 00:45, 3725 gives 01:02:05 and 36000 gives 10:00:00.
     */
    final String formatTime(int timeval) {
        String strTimeLapse = "";
        int timeval_seconds = (timeval % 60);
        int timeval_minutes = (timeval / 60) % 60;
        int timeval_hours = (timeval / 3600);

        if (timeval_hours >= 10)
            strTimeLapse += timeval_hours + ":";
        else if (timeval_hours >= 1)
            strTimeLapse += "0" + timeval_hours + ":";

        if (timeval_minutes < 10)
            strTimeLapse += "0";

        strTimeLapse += timeval_minutes + ":";

        if (timeval_seconds < 10)
            strTimeLapse += "0";
        strTimeLapse += timeval_seconds;
        return strTimeLapse;
    }

    /**
     * When recalc is set, rebuilds the tempo and cycle tables from riyazSettings and totals the
     * seconds from riyazIndex onward. It then refreshes both labels, but only in riyaz mode. With
     * the defaults {60, 20, 1, 1}, the tempos are 60 and 80, and the cycles per step are 1*60/16 =
     * 3 and 1*80/16 = 5 after integer division.
     */
    final void updateRiyazTempo(boolean recalc, int elapsedSeconds,
            int laterStepsSeconds) {
        int i;
        if (recalc) {
            riyazTotalSeconds = 0;
            riyazTempos = new int[riyazSettings[2] + 1];
            riyazBeatLengths = new int[riyazSettings[2] + 1];
            for (i = 0; i <= riyazSettings[2]; i++) {
                riyazTempos[i] = riyazSettings[0] + i * riyazSettings[1];
                riyazBeatLengths[i] = riyazSettings[3] * riyazTempos[i]
                        / beatDivisor;
            }
            // Only steps from riyazIndex on are counted. For the defaults, 3*16*60/60 = 48 s plus
            // 5*16*60/80 = 60 s gives 108 s, which is shorter than the two minutes because whole
            // cycles are counted.
            for (i = riyazIndex; i <= riyazSettings[2]; i++) {
                // The compound assignment narrows the double back into the int total, truncating
                // each step's seconds.
                riyazTotalSeconds += riyazBeatLengths[i] * beatDivisor * 60.0
                        / riyazTempos[i];
            }
        }
        // The tables above are rebuilt even when riyaz is off; only the text updates are skipped.
        if (!riyazToggle.isChecked())
            return;
        // The remaining time is clamped at zero. With both arguments zero, as the button handlers
        // pass, the total shows in full, for example 108 s as 01:48.
        timeLapseText.setText(formatTime(riyazTotalSeconds - elapsedSeconds >= 0 ? riyazTotalSeconds
                - elapsedSeconds
                : 0));
        // The step number is shown one-based against the count of tempos. The time subtracts
        // laterStepsSeconds and elapsedSeconds from the total.
        riyazTimeText
                .setText("Tempo "
                        + (currentRiyazStep + 1)
                        + " of "
                        + riyazTempos.length
                        + " for next "
                        + formatTime(riyazTotalSeconds - laterStepsSeconds
                                - elapsedSeconds) + "s");
    }

    /**
     * Updates the label and currentBpm, and counts toward the interstitial. Outside riyaz mode, it
     * also records savedBpm and restarts playback; in riyaz mode, callers restart playback
     * themselves, so the manual tempo stays kept aside.
     */
    public void setBpm(int bpm) // set Beats per minute
    {
        TextView bpmTV = (TextView) findViewById(R.id.bpmtext);
        bpmTV.setText("\u2669=" + bpm);
        currentBpm = bpm;
        if (!riyazToggle.isChecked()) {
            savedBpm = bpm;
            restartIfPlaying();
        }
        showAdEveryThirteen();
    }

    /**
     * Builds the pattern and the tempo plan, writes them as native-order ints to tmp.dat, then
     * hands that file to the native writer. The old MIDI file is deleted first so that a failed
     * write cannot replay stale audio.
     */
    public void exportPattern() // generate temp files for native interface
    {
        int pitch, i; // note and its duration
        File lf = new File(midiFilePath);
        if (lf.isFile()) // does it exist already?
            lf.delete(); // then delete it
        Spinner pitchSpinner = (Spinner) findViewById(R.id.pitchspinner);
        Spinner raagSpinner = (Spinner) findViewById(R.id.raagspinner);
        Spinner instSpinner = (Spinner) findViewById(R.id.instspinner);

        // No selection yields -1, which is treated as the first entry.
        int raagIndex = raagSpinner.getSelectedItemPosition();
        if (raagIndex < 0)
            raagIndex = 0;
        int notePitch = pitchSpinner.getSelectedItemPosition();
        int instrument = instSpinner.getSelectedItemPosition();
        int listIndex = 0;

        if (savedLehraData == null) // not saved composition
        {
            // Maps the spinner position to a composition through raagIndexes. Durations are
            // doubled before export, so a 16 becomes 32.
            raagIndex = raagIndexes[raagIndex];
            listIndex = compositions[raagIndex].notes.length;
            patternBeats.clear();
            patternNotes.clear();
            for (i = 0; i < listIndex; i++) {
                patternNotes.add(compositions[raagIndex].notes[i]);
                patternBeats.add(compositions[raagIndex].durations[i] * 2);
            }
        }

        listIndex = patternNotes.size();
        // Interleaved as note0, beat0, note1, beat1 and so on, so the pair count written below is
        // twice the note count.
        int[] notesBeatsArray = new int[listIndex * 2];
        for (i = 0; i < patternNotes.size(); i++) {
            pitch = (Integer) patternNotes.get(i);
            if (pitch != -1) { // -1 marks a rest
                // Transposes by the pitch spinner position. For example, note 67 at position 5
                // becomes 72.
                pitch = pitch + notePitch;
            }
            notesBeatsArray[i * 2] = pitch;
            notesBeatsArray[i * 2 + 1] = (Integer) patternBeats.get(i);
        }

        // pattern data is followed by the tempo settings
        String fileName = getFilesDir().getPath() + "/tmp.dat";
        try {
            // Field order is the file layout the native writer reads: path length, path bytes,
            // riyaz flag, MIDI program, pair count, pairs, note count, tempo count,
            // tempos, beat lengths. Any change must be matched on the native side.
            IntOutputStream ios = new IntOutputStream(new FileOutputStream(
                    fileName));
            ios.writeNativeInt(midiFilePath.length());
            // The path text follows its length prefix, then the riyaz flag chooses how the tempo
            // section below is built.
            ios.write(midiFilePath.getBytes());
            ios.writeNativeInt(riyazToggle.isChecked() ? 1 : 0);
            ios.writeNativeInt(midiPrograms[instrument] - 1);
            ios.writeNativeInt(notesBeatsArray.length);
            for (i = 0; i < notesBeatsArray.length; i++) {
                ios.writeNativeInt(notesBeatsArray[i]);
            }
            ios.writeNativeInt(patternNotes.size());
            if (riyazToggle.isChecked()) {
                // Only tempos from riyazIndex onward are sent. Starting at step 1 of tempos 60 and
                // 80, only 80 goes out, with its 5 cycles.
                int[] trimriyazTempos = new int[riyazTempos.length
                        - riyazIndex];
                int[] trimriyazBeatLengths = new int[riyazTempos.length
                        - riyazIndex];
                for (i = 0; i < trimriyazTempos.length; i++) {
                    trimriyazTempos[i] = riyazTempos[riyazIndex + i];
                    trimriyazBeatLengths[i] = riyazBeatLengths[riyazIndex + i];
                }
                ios.writeNativeInt(trimriyazTempos.length);
                for (i = 0; i < trimriyazTempos.length; i++) {
                    ios.writeNativeInt(trimriyazTempos[i]);
                }
                for (i = 0; i < trimriyazTempos.length; i++) {
                    ios.writeNativeInt(trimriyazBeatLengths[i]);
                }
            } else // single tempo taken from the seek bar
            {
                // Without riyaz, the seek bar tempo is sent as the only tempo, paired with the
                // constant 200 in the beat-length field.
                int[] trimriyazTempos = new int[1];
                int[] trimriyazBeatLengths = new int[1];
                trimriyazTempos[0] = bpmBar.getProgress() + minBpm;
                trimriyazBeatLengths[0] = 200;
                ios.writeNativeInt(trimriyazTempos.length);
                for (i = 0; i < trimriyazTempos.length; i++) {
                    ios.writeNativeInt(trimriyazTempos[i]);
                }
                for (i = 0; i < trimriyazTempos.length; i++) {
                    ios.writeNativeInt(trimriyazBeatLengths[i]);
                }
            }

            ios.close();
            // Runs after close so that the native side sees the complete file. An I/O error skips
            // this call, leaving the MIDI file deleted above.
            writeToFile(fileName); // native method
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Id 0 shows the upgrade toast. Id 1 offers to launch the full composer, then the lite one,
     * and falls back to a download dialog. Any other id does nothing.
     */
    public void showLockedFeature(int featureId) {
        if (featureId == 0)
            Toast.makeText(
                    this,
                    "This feature is not available in the lite version. Please upgrade to the full version.",
                    Toast.LENGTH_SHORT).show();
        else if (featureId == 1) {
            Intent laIntent = getPackageManager().getLaunchIntentForPackage(
                    "com.britevik.LBComposer");
            if (laIntent != null)
                showLaunchDialog(
                        "Launch Composer",
                        "This taal is not supported in Lehra Box Lite. However, it can be loaded from Lehra Box Composer which is already installed in this device. Would you like to load Lehra Box Composer now?",
                        laIntent);
            else {
                laIntent = getPackageManager().getLaunchIntentForPackage(
                        "com.britevik.LBComposerLite");
                if (laIntent != null) {
                    showLaunchDialog(
                            "Launch Composer",
                            "This taal is not supported in Lehra Box Lite. However, it can be loaded from Lehra Box Composer Lite which is already installed in this device. Would you like to load Lehra Box Composer Lite now?",
                            laIntent);
                } else {
                    String dmsg = "This taal is not supported in Lehra Box Lite. However, it is supported from Lehra Box Composer Lite, an app developed by ExampleApps to compose lehra. Would you like to download Lehra Box Composer Lite from the Play store now?";
                    showDownloadDialog("Download Composer", dmsg,
                            "https://play.google.com/store/apps/details?id=com.britevik.LBComposerLite");
                }
            }
        }

    }

    /**
     * Stopping and replaying with isRestart set re-exports the pattern, so new tempo, pitch or
     * instrument settings take effect immediately.
     */
    public void restartIfPlaying() {
        if (isPlaying) {
            stop();
            play(true);
        }
    }

    /**
     * The volume button always opens the related-apps dialog. In riyaz mode, the first button
     * opens the settings dialog and the next two move between steps. Otherwise, all four buttons
     * change the manual tempo within 30 to 180.
     */
    public void onButtonClicked(View source) {
        int bpm = 0, id = source.getId();
        if (id == R.id.btnvolume) {
            String dmsg = "ExampleApps has related apps such as LBComposer, LayaTarang and more. Would you like to check them out now?";
            showDownloadDialog("More from ExampleApps",
                    dmsg,
                    "https://play.google.com/store/search?q=pub:BriteVik");
            return;
        }

        if (riyazToggle.isChecked()) {
            switch (id) {
            case R.id.buttonBPM1:
                Dialog riyazsettingsdialog = new RiyazSettingsDialog(this,
                        riyazSettings, new RiyazSettingsCallbackImpl(this));
                riyazsettingsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                riyazsettingsdialog.show();
                return;
            case R.id.buttonBPM2: // prev. sp.
                // At either end, the index stays put, but the recalculation, button refresh and
                // restart below still run.
                if (riyazIndex > 0) {
                    --riyazIndex;
                } else
                    break;
                break;
            case R.id.buttonBPM3: // next sp.
                // The last valid step is riyazTempos.length - 1, which is nsteps.
                if (riyazIndex < riyazTempos.length - 1) {
                    ++riyazIndex;
                } else
                    break;
                break;
            default:
                return;
            }
            currentRiyazStep = riyazIndex;
            updateRiyazTempo(true, 0, 0);
            updateRiyazButtons();
            restartIfPlaying();
        } else {
            // The current tempo is read back from the bar, so changes build on what the bar shows.
            bpm = bpmBar.getProgress() + minBpm;
            switch (id) {
            case R.id.buttonBPM1:
                // Halving clamps to 30 and then rounds down to a multiple of ten. For example, 75
                // gives 37 and then 30, while 50 gives 25, which is clamped to 30.
                bpm = bpm / 2;
                if (bpm < minBpm)
                    bpm = minBpm;
                bpm = (bpm/10)*10;
                break;
            case R.id.buttonBPM2:
                bpm = bpm - 10;
                if (bpm < minBpm)
                    bpm = minBpm;
                break;
            case R.id.buttonBPM3:
                bpm = bpm + 10;
                if (bpm > 180)
                    bpm = 180;
                break;
            case R.id.buttonBPM4:
                // Doubling clamps at 180, so 100 gives 200 and becomes 180.
                bpm = bpm * 2;
                if (bpm > 180)
                    bpm = 180;

                break;
            default:
                break;
            }
            // The bar and label move together, and setBpm restarts playback at the new tempo if
            // something is playing.
            bpmBar.setProgress(bpm - minBpm);
            setBpm(bpm);
        }

    }

    @Override
    public void onDestroy() {
        // Playback is stopped before the player is released, and the phone listener is then
        // removed so that it no longer reaches this activity.
        stop();
        mediaPlayer.release();
        if (telephonyManager != null)
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        // Marks the resume as intent-driven, so onResume does not reload the same intent again.
        resumingFromIntent = true;
        reloadFromIntent(newIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh interstitial request is made on every resume.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The flag is consumed once. Any later plain resume re-checks the latest intent.
        if (resumingFromIntent) {
            resumingFromIntent = false;
        } else {
            reloadFromIntent(getIntent());
        }
    }

    /**
     * The lehra toggle is forced back on, and the tanpura and metronome toggles are forced back
     * off, each time with the lite-version toast. Play toggles playback, and riyaz switches tempo
     * modes.
     */
    public void onToggleClicked(View source) // onClick method for all toggle
                                             // buttons
    {
        int id = source.getId();
        ToggleButton cur = (ToggleButton) source;
        switch (id) {
        case R.id.btnlehra:
            if (!cur.isChecked()) {
                // only show message when the toggle gets off
                showLockedFeature(0);
                cur.setChecked(true);
            }
            break;
        case R.id.btntanpura:
            if (cur.isChecked()) {
                showLockedFeature(0);
                cur.setChecked(false);
            }
            break;
        case R.id.btnplay:
            play(false);
            break;
        case R.id.btnriyaz:
            if (playToggle.isChecked()) // get pin point bpm value
            {
                // While playing, the bar's exact tempo is saved, so switching riyaz on and off
                // restores it.
                savedBpm = bpmBar.getProgress() + minBpm;
            }
            // Switching riyaz either way stops playback, rewinds to the first step and rebuilds
            // the tempo tables. This must happen before updateRiyazButtons, which reads
            // riyazTempos.
            stop();
            playToggle.setChecked(false);
            riyazTimeText.setText("");
            timeLapseText.setText("00:00");
            currentRiyazStep = 0;
            riyazIndex = 0;

            updateRiyazTempo(true, 0, 0);
            updateRiyazButtons();

            break;
        case R.id.btnmetronome:
            if (cur.isChecked()) {
                // only show message when the toggle gets on; it is turned
                // off again right away
                showLockedFeature(0);
                cur.setChecked(false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Without isRestart, a second call stops playback, so the play button works as a toggle.
     * Otherwise, it re-exports the pattern, loads the MIDI file, starts it, and posts the ticker.
     */
    public void play(boolean isRestart) {
        if (isPlaying && !isRestart) {
            stop();
        } else {
            // Playback always begins at the step currently shown.
            riyazIndex = currentRiyazStep;
            try {
                this.exportPattern();
                FileInputStream midiStream = new FileInputStream(midiFilePath);
                // The descriptor is handed over before the stream closes. setDataSource needs an
                // idle player, which stop's reset provides between plays.
                mediaPlayer.setDataSource(midiStream.getFD());
                midiStream.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
            isPlaying = true;
            // The start time is kept in a static field alongside the ticker posted below.
            lastStartMillis = System.currentTimeMillis();
            playToggle.setChecked(true);
            try {
                // Removing pending callbacks first keeps at most one ticker queued.
                handler.removeCallbacks(tempoTicker);
                handler.postDelayed(tempoTicker, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the player only if it was playing, but always clears the flag and the pending ticker,
     * so calling this when idle is harmless.
     */
    public void stop() {

        if (isPlaying) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            playToggle.setChecked(false);
        }
        isPlaying = false;
        handler.removeCallbacks(tempoTicker);
    }

    static long lastStartMillis;

    private Runnable tempoTicker = new TickTask(this);

    /**
     * In riyaz mode, the buttons become settings, previous and next: previous is disabled at step
     * 0, next at the last step, and the fourth button is hidden. The bar shows the step tempo and
     * is locked. Otherwise, the tempo labels, the default font, the fourth button and savedBpm are
     * restored.
     */
    public void updateRiyazButtons() {
        if (riyazToggle.isChecked()) {
            Button riyazSettingButton = (Button) findViewById(R.id.buttonBPM1);
            riyazSettingButton.setText(R.string.strriyazsettings);
            riyazSettingButton.setTypeface(symbolTypeface);

            Button prevspButton = (Button) findViewById(R.id.buttonBPM2); // previous
                                                                          // sp
            prevspButton.setTypeface(symbolTypeface);

            if (currentRiyazStep == 0) {
                prevspButton.setEnabled(false);
            } else
                prevspButton.setEnabled(true);
            prevspButton.setText(R.string.strriyazprevsp);

            Button nextspButton = (Button) findViewById(R.id.buttonBPM3);
            nextspButton.setTypeface(symbolTypeface);
            if (currentRiyazStep == riyazTempos.length - 1) {
                nextspButton.setEnabled(false);
            } else
                nextspButton.setEnabled(true);
            nextspButton.setText(R.string.strriyaznextsp);

            Button lastButton = (Button) findViewById(R.id.buttonBPM4);
            lastButton.setVisibility(View.GONE);

            // Goes through setBpm, which in riyaz mode neither overwrites savedBpm nor restarts
            // playback.
            bpmBar.setProgress(riyazTempos[currentRiyazStep] - minBpm);
            setBpm(riyazTempos[currentRiyazStep]);
            bpmBar.setEnabled(false);
        } else {
            Button riyazButton = (Button) findViewById(R.id.buttonBPM1);
            riyazButton.setText(R.string.bpmButton1);
            riyazButton.setTypeface(Typeface.DEFAULT);

            Button tempodownButton = (Button) findViewById(R.id.buttonBPM2);
            tempodownButton.setTypeface(Typeface.DEFAULT);
            tempodownButton.setText(R.string.bpmButton2);
            tempodownButton.setEnabled(true);

            Button tempouButton = (Button) findViewById(R.id.buttonBPM3);
            tempouButton.setTypeface(Typeface.DEFAULT);
            tempouButton.setEnabled(true);
            tempouButton.setText(R.string.bpmButton3);

            Button plus10Button = (Button) findViewById(R.id.buttonBPM4);
            plus10Button.setTypeface(Typeface.DEFAULT);
            plus10Button.setVisibility(View.VISIBLE);

            // Restores the manual tempo kept aside while riyaz mode was on.
            bpmBar.setProgress(savedBpm - minBpm);
            setBpm(savedBpm);
            bpmBar.setEnabled(true);
        }
    }

    // native methods
    public native void writeToFile(String fname);

}

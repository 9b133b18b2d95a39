/*
 * Shows four number pickers for riyaz practice: starting tempo, tempo increment, step count and
 * minutes per step. The int array given to the constructor is stored, not copied, and serves as
 * both the initial values and the working values; TempoPickerListener writes into it as pickers
 * change. On OK, applySettings reads the pickers again, copies the four values into
 * LehraBoxLite.riyazSettings, resets riyaz progress and refreshes the owner reached through the
 * callback. onCreate must run first, since applySettings finds the pickers in the layout it
 * inflates.
 */
package com.britevik.LehraBoxLite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.text.StringUtils;

import net.simonvt.numberpicker.NumberPicker;

public class RiyazSettingsDialog extends Dialog
{
  /**
   * Picker positions index this table, so position 3 means 60 bpm; the labels set in onCreate must
   * list the same numbers in the same order.
   */
  static int[] stTempos = { 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140 };

  /**
   * Tempo added per step in bpm, indexed by the increment picker's position, so position 1 means
   * 20.
   */
  static int[] incTempos = { 10, 20, 30 };
  NumberPicker.OnValueChangeListener valueListener=new TempoPickerListener(this);
private RiyazSettingsCallback callback;
  /**
   * Holds start tempo, increment, step count and minutes per step at indexes 0 to 3, so it needs
   * at least four slots.
   */
  int[] values;

  static void applySettings(RiyazSettingsDialog dialog)
  {
    NumberPicker picker = (NumberPicker)dialog.findViewById(R.id.npStSpeed);
    dialog.values[0] = stTempos[picker.getValue()];
    NumberPicker picker2 = (NumberPicker)dialog.findViewById(R.id.npIncSpeed);
    dialog.values[1] = incTempos[picker2.getValue()];
    NumberPicker picker3 = (NumberPicker)dialog.findViewById(R.id.npStepSpeed);
    dialog.values[2] = picker3.getValue();
    NumberPicker picker4 = (NumberPicker)dialog.findViewById(R.id.npTimeSpeed);
    dialog.values[3] = picker4.getValue();
    // The callback must be a RiyazSettingsCallbackImpl, or this cast throws ClassCastException.
    RiyazSettingsCallbackImpl riyazSettingCallbackImpl = (RiyazSettingsCallbackImpl)dialog.callback;

    // The shared settings are filled before the owner's update calls run, and both riyaz counters
    // restart at 0.
    for (int i = 0; i < 4; i++)
      LehraBoxLite.riyazSettings[i] = dialog.values[i];
    LehraBoxLite.riyazIndex = 0;
    LehraBoxLite.currentRiyazStep = 0;
    riyazSettingCallbackImpl.owner.updateRiyazTempo(true, 0, 0);
    riyazSettingCallbackImpl.owner.updateRiyazButtons();
    riyazSettingCallbackImpl.owner.restartIfPlaying();
    dialog.dismiss();
  }

  public RiyazSettingsDialog(Context ctx, int[] settings, RiyazSettingsCallback callback) {
    super(ctx);

    this.callback = callback;
    this.values = settings;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.riyazsettings);
    View.OnClickListener okClick = new OkClickListener(this);
    Button ok = (Button)findViewById(R.id.btnDlgOk);
    ok.setOnClickListener(okClick);
    NumberPicker stSpeed = (NumberPicker)findViewById(R.id.npStSpeed);
    stSpeed.setMaxValue(stTempos.length - 1);
    stSpeed.setMinValue(0);
    stSpeed.setDisplayedValues("30 40 50 60 70 80 90 100 110 120 130 140".split(" "));
    stSpeed.setFocusable(true);
    stSpeed.setFocusableInTouchMode(true);
    int posStSpeed = 0;
    // Linear search for the picker position whose tempo equals values[0]; e.g. 60 stops at
    // position 3.
    for (posStSpeed = 0; posStSpeed < stTempos.length && 
      stTempos[posStSpeed] != this.values[0]; posStSpeed++);
    stSpeed.setValue(posStSpeed);
    stSpeed.setOnValueChangedListener(this.valueListener);
    stSpeed.setWrapSelectorWheel(true);
    NumberPicker incSpeed = (NumberPicker)findViewById(R.id.npIncSpeed);
    incSpeed.setMaxValue(incTempos.length - 1);
    incSpeed.setMinValue(0);
    incSpeed.setDisplayedValues("10 20 30".split(" "));
    incSpeed.setFocusable(true);
    incSpeed.setFocusableInTouchMode(true);
    int posIncSpeed = 0;
    for (posIncSpeed = 0; posIncSpeed < incTempos.length && 
      incTempos[posIncSpeed] != this.values[1]; posIncSpeed++);
    incSpeed.setValue(posIncSpeed);
    incSpeed.setOnValueChangedListener(this.valueListener);
    incSpeed.setWrapSelectorWheel(true);
    NumberPicker stepCount = (NumberPicker)findViewById(R.id.npStepSpeed);
    // Step count runs from 1 to 3 and maps straight to values[2], with no lookup table.
    stepCount.setMaxValue(3);
    stepCount.setMinValue(1);
    stepCount.setFocusable(true);
    stepCount.setFocusableInTouchMode(true);
    stepCount.setValue(this.values[2]);
    stepCount.setOnValueChangedListener(this.valueListener);
    stepCount.setWrapSelectorWheel(true);
    NumberPicker stepTime = (NumberPicker)findViewById(R.id.npTimeSpeed);
    stepTime.setMaxValue(3);
    stepTime.setMinValue(1);
    stepTime.setFocusable(true);
    stepTime.setFocusableInTouchMode(true);
    stepTime.setValue(this.values[3]);
    stepTime.setOnValueChangedListener(this.valueListener);
    stepTime.setWrapSelectorWheel(true);
    TextView tv = (TextView)findViewById(R.id.riyaztimetv);
    // Final tempo is start plus increment times steps, e.g. 60 + 20*3 = 120 bpm; time counts one
    // segment more than the steps, e.g. (3 + 1) * 2 = 8 mins.
    tv.setText(StringUtils.startBuilder("Final Tempo: ")
    		.append(this.values[0] + this.values[1] * this.values[2])
    		.append(" bpm\nApproximate riyaz Time: ")
    		.append((this.values[2] + 1) * this.values[3])
    		.append("mins").toString());

  }

}

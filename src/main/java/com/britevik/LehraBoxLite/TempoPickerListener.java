/*
 * Keeps the settings dialog's values array in step with its pickers and caps the final tempo at
 * 180 bpm. A start tempo or increment change that pushes start plus increment times steps past 180
 * lowers the step count and moves the step picker to match. A step picker change is clamped the
 * same way, and every change rewrites the summary text.
 */
package com.britevik.LehraBoxLite;

import android.widget.TextView;

import app.util.text.StringUtils;

import net.simonvt.numberpicker.NumberPicker;

class TempoPickerListener
  implements NumberPicker.OnValueChangeListener
{
  final RiyazSettingsDialog dialog;

  TempoPickerListener(RiyazSettingsDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    switch (picker.getId()) {
    case R.id.npStSpeed:
    	this.dialog.values[0] = RiyazSettingsDialog.stTempos[newVal];
        if (this.dialog.values[0] + this.dialog.values[1] * this.dialog.values[2] > 180) {
            // Steps are cut to what still fits under 180, e.g. start 140 with increment 30 gives
            // (180 - 140) / 30 = 1 step; the min with 3 keeps the result within the picker's
            // maximum.
            int fittingSteps = (180 - this.dialog.values[0]) / this.dialog.values[1];
            this.dialog.values[2] = Math.min(fittingSteps, 3);
            ((NumberPicker)this.dialog.findViewById(R.id.npStepSpeed)).setValue(this.dialog.values[2]);
          }
        break;
    case R.id.npIncSpeed:
        this.dialog.values[1] = RiyazSettingsDialog.incTempos[newVal];
        if (this.dialog.values[0] + this.dialog.values[1] * this.dialog.values[2] > 180) {
            int fittingSteps = (180 - this.dialog.values[0]) / this.dialog.values[1];
            this.dialog.values[2] = Math.min(fittingSteps, 3);
            ((NumberPicker)this.dialog.findViewById(R.id.npStepSpeed)).setValue(this.dialog.values[2]);
          }
        break;
    case R.id.npStepSpeed:
        if (this.dialog.values[0] + this.dialog.values[1] * newVal > 180) {
            int fittingSteps = (180 - this.dialog.values[0]) / this.dialog.values[1];
            newVal = Math.min(fittingSteps, 3);
          }
        this.dialog.values[2] = newVal;
        // Writing the clamped value back makes the picker show 2 instead of the 3 chosen when
        // start 120 and increment 30 would reach 210.
        picker.setValue(this.dialog.values[2]);
        break;
    case R.id.npTimeSpeed:
    	this.dialog.values[3] = newVal;
        break;
    }
    ((TextView)this.dialog.findViewById(R.id.riyaztimetv))
    .setText(StringUtils.startBuilder("Final Tempo: ")
    		.append(this.dialog.values[0] + this.dialog.values[1] * this.dialog.values[2])
    		.append(" bpm\nApproximate riyaz Time: ")
    		.append(this.dialog.values[3] * (this.dialog.values[2] + 1))
    		.append("mins")
    		.toString());
  }
}

/*
 * Turns seek bar moves into the air-mouse sensitivity: progress is scaled to a fraction, stored in
 * AirMouseActivity's static sensitivity field, shown doubled in the activity's factor label and
 * then passed to updateSensitivity.
 */
package com.belnenex.businessclient;

import android.widget.SeekBar;

import com.belnenex.clientpro.R;

class AirMouseSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AirMouseActivity activity;

    AirMouseSeekBarListener(AirMouseActivity airMouseActivity) {
        activity = airMouseActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress 50 stores 0.5, and the label shows 1.00 after the prefix string, because it
        // prints twice the stored value.
        AirMouseActivity.sensitivity = (progress / 100.0F);
        activity.factorView.setText(String.format("%s%.2f",
                activity.getString(R.string.tip_airmouse_factor_msg_fromat),
                        AirMouseActivity.sensitivity * 2.0F));
        activity.updateSensitivity(AirMouseActivity.sensitivity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

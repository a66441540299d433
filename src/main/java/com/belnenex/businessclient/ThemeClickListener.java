/*
 * Dialog button handler that sends the theme command through ImageControl.sendCommand, whichever
 * button was pressed.
 */
package com.belnenex.businessclient;

import android.content.DialogInterface;

class ThemeClickListener implements DialogInterface.OnClickListener {

    final ImageControl control;
    ThemeClickListener(ImageControl imageControl) {
        control = imageControl;
    }

    public void onClick(DialogInterface dialog, int which) {
        control.sendCommand("theme");
    }
}

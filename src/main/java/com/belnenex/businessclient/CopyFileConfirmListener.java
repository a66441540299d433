package com.belnenex.businessclient;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Sends the box a Savefile command for selectedFile, then opens CopyFileActivity with its path
 * as "saveFile". selectedFile must not be null.
 */
class CopyFileConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CopyFileConfirmListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendSaveFile(activity.selectedFile);
        Intent intent = new Intent(activity, CopyFileActivity.class);
        intent.putExtra("saveFile", activity.selectedFile.getPath());
        activity.startActivity(intent);
    }
}

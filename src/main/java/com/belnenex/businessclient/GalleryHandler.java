/*
 * Handler for GalleryActivity: message 3 looks up the file at the activity's current position in
 * its adapter and shows it, and any other message is ignored.
 */
package com.belnenex.businessclient;

import android.os.Handler;
import android.os.Message;

import java.io.File;

class GalleryHandler extends Handler {


    final GalleryActivity activity;

    GalleryHandler(GalleryActivity galleryActivity) {
        super();
        activity = galleryActivity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                File file = (File) activity.adapter.getItem(activity.position);
                activity.showFile(file);
                break;
        }
    }
}

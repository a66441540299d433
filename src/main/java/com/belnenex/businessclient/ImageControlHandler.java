/*
 * Applies ImageControl's UI updates by message code. Code 1 hides the placeholder and shows the
 * image area, and 2 advances to the next image, records its neighbours' paths and sends it. Code 3
 * resends the current image, and 4 only shows the image area.
 */
package com.belnenex.businessclient;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

class ImageControlHandler extends Handler {
    final ImageControl control;


    ImageControlHandler(ImageControl imageControl) {
        super();
        control = imageControl;
    }

    public void handleMessage(Message msg) {

        File file;
        switch (msg.what) {
            case 1:
                control.placeholderView.setVisibility(View.GONE);
                control.imageContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Advance to the next image, wrapping around at the end
                if (control.index == control.adapter.items.size() - 1) {
                    control.index = 0;
                } else if (control.index < control.adapter.items.size() - 1 && control.index >= 0) {
                    ++control.index;
                }

                // prevPath and nextPath hold the neighbours' paths, or an empty string at either
                // end: with 5 items and index 4, index wraps to 0, so prevPath is empty and
                // nextPath is item 1's path.
                if (control.index > 0) {
                    file = (File) control.adapter.getItem(control.index - 1);
                    control.prevPath = file.getAbsolutePath();
                } else {
                    control.prevPath = "";
                }

                if (control.index < control.adapter.items.size() - 1) {
                    file = (File) control.adapter.getItem(control.index + 1);
                    control.nextPath = file.getAbsolutePath();
                } else {
                    control.nextPath = "";
                }

                file = (File) control.adapter.getItem(control.index);
                control.titleView.setText(file.getName());
                control.sendImage(file);
                // Redraws the gallery; while running, ImageGalleryAdapter.getView reads
                // control.index, so it picks up the new image.
                control.adapter.notifyDataSetChanged();
                break;
            case 3:
                file = (File) control.adapter.getItem(control.index);
                control.titleView.setText(file.getName());
                control.sendImage(file);

                break;
            case 4:
                control.imageContainer.setVisibility(View.VISIBLE);
        }
    }
}

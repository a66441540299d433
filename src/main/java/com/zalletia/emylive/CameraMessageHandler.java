package com.zalletia.emylive;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main thread; message 0 carries the saved photo path from the capture thread.
 */
class CameraMessageHandler extends Handler {

    final ECameraActivity activity;

    CameraMessageHandler(ECameraActivity ecameraactivity) {
        super();
        activity = ecameraactivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            Intent intent = new Intent();
            intent.setClass(activity, PictureAcitvity.class);
            intent.putExtra("name", (String) msg.obj);
            intent.putExtra("id", activity.cameraId);
            // Fixed at 270, so the preview activity rewrites the file only for camera id 1.
            intent.putExtra("orientation", 270);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.progressDialog.dismiss();
            activity.finish();
            break;
        default:
            break;
        }
    }

}

/*
 * When the media projection stops, detaches the service's listener from its ScreenMirror, then
 * stops the service.
 */
package com.belnenex.mirror;

import android.media.projection.MediaProjection;

class ProjectionStopCallback extends MediaProjection.Callback {
    final AndroidMirrorScreenCaptureService service;

    ProjectionStopCallback(AndroidMirrorScreenCaptureService service) {
        this.service = service;
    }

    @Override
    public void onStop() {
        service.screenMirror.setListener(null);
        service.stopSelf();
    }
}

/*
 * Turns capture state codes into handler messages for the service: code 0 marks it mirroring, code
 * 1 posts message 3, and any other code posts message 2 after 500 ms.
 */
package com.belnenex.mirror;

class CaptureStateListener implements StateListener {
    final AndroidMirrorScreenCaptureService service;

    CaptureStateListener(AndroidMirrorScreenCaptureService service) {
        this.service = service;
    }

    @Override
    public void onStateChanged(int state) {
        // 0: mirroring started, 1: stopped on request, anything else: error
        if (state == 0) {
            // Message 1 goes out only while the service status is still 0, but setMirroring(true)
            // runs on every start report.
            if (service.status == 0) {
                service.handler.sendEmptyMessage(1);
            }
            service.setMirroring(true);
        } else if (state == 1) {
            service.handler.sendEmptyMessage(3);
        } else {
            service.handler.sendEmptyMessageDelayed(2, 500L);
        }
    }
}

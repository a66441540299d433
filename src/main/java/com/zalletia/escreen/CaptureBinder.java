package com.zalletia.escreen;

import android.os.Binder;

/**
 * What binding to the capture service gives.
 */
public abstract class CaptureBinder extends Binder {
}

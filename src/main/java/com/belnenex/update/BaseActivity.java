/*
 * Gives activities a fixed setup order and tracks their lifecycle. onCreate sets the layout from
 * getLayoutId, then calls findViews, readIntent and setupViews in that order. Each lifecycle
 * callback flips the public created, started and resumed flags. When debugLogging is set, each
 * callback is logged through Logger.logError.
 */
package com.belnenex.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belnenex.update.util.Logger;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	public boolean created;
	public boolean started;
	public boolean resumed;

	public boolean debugLogging;

	private void log(String event) {
		if (debugLogging) {
			Logger.logError(this, event);
		}
	}

	protected abstract int getLayoutId();

	protected abstract void findViews();

	protected abstract void readIntent();

	protected abstract void setupViews();

	/**
	 * A no-op default, so subclasses only override it when they register themselves as a click
	 * listener.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
		// The content view must be set before findViews, or findViewById finds nothing. readIntent
		// runs before setupViews so that setupViews can use the data read from the intent.
		setContentView(getLayoutId());
		findViews();
		readIntent();
		setupViews();
		log("onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		created = false;
		log("onDestory");
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		log("onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		started = true;
		log("onRestart");
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		log("onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
		log("onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
		log("onStop");
	}
	
}

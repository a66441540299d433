package com.zalletia.emylive;

import android.view.View;

/**
 * Only finishes the activity; camera cleanup comes from the surface callback.
 */
class FinishClickListener implements View.OnClickListener {

	final ECameraActivity activity;

	FinishClickListener(ECameraActivity ecameraactivity) {
		super();
		activity = ecameraactivity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}

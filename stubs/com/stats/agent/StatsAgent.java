/*
 * Stand-in for an analytics service's agent. It records nothing and sends nothing; MainActivity
 * calls it on pause and resume.
 */
package com.stats.agent;

import android.content.Context;

public final class StatsAgent {

	private StatsAgent() {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}

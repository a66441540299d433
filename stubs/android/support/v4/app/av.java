/*
 * Stand-in for the shrunk support-library notification builder that DownloadTask names "av".
 * It hands each called member on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class av {

	private final Notification.Builder builder;

	public av(Context context) {
		builder = new Notification.Builder(context);
	}

	/** Title. */
	public av a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** Text. */
	public av b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** Small icon. */
	public av a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** Progress. */
	public av a(int max, int progress, boolean indeterminate) {
		builder.setProgress(max, progress, indeterminate);
		return this;
	}

	/** Builds the notification. */
	public Notification a() {
		return builder.build();
	}
}

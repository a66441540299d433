/*
 * Stand-in for androidx.appcompat's AppCompatActivity. The real one is served only as an AAR whose
 * themes Maven cannot link, so the remote, keyboard and air mouse screens extend this plain
 * Activity instead.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

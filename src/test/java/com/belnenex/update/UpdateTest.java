package com.belnenex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnenex.update.info.ServerInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UpdateServerStandIn;

/** The update check as FindDeviceActivity starts it, against the update server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final String PKG = "com.belnenex.businessclient";

	private UpdateServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new UpdateServerStandIn();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Checks as FindDeviceActivity does and returns the screen that the check opens. */
	private UpdateActivity offered() throws Exception {
		new UpdateChecker(app, server.getUrl(), PKG).check();
		Intent shown = null;
		for (int i = 0; i < 200 && shown == null; i++) {
			Thread.sleep(50);
			shown = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no update screen", shown);
		return Robolectric.buildActivity(UpdateActivity.class, shown).setup().get();
	}

	private static String text(UpdateActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Checks with a callback; returns what reached it. */
	private String checkWithCallback(String pkg) throws Exception {
		return checkWithCallback(server.getUrl(), pkg);
	}

	private String checkWithCallback(String url, String pkg) throws Exception {
		final CompletableFuture<String> result = new CompletableFuture<String>();
		new UpdateChecker(app, url, pkg).check(new UpdateCallback() {
			public void onError(String errorMsg) {
				result.complete("error: " + errorMsg);
			}

			public void onCheckResult(boolean hasUpdate, ServerInfo info) {
				result.complete(hasUpdate ? "update" : info == null ? "none" : "ignored " + info.getVersionCode());
			}
		});
		return result.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void offeredUpdateIsShownDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = new byte[150 * 1024 + 7];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + (i >> 9));
		}
		server.add(PKG, "clientpro", 2, "2.0", "Faster remote", false, "2026-12-01 10:00", apk);
		UpdateActivity screen = offered();
		String version = text(screen, UpdateWidgets.tv_update_version_info);
		assertTrue(version, version.contains("2.0") && version.contains("150.0 KB")
				&& version.contains("2026-12-01 10:00"));
		assertTrue(text(screen, UpdateWidgets.tv_update_info).contains("Faster remote"));
		assertEquals(View.VISIBLE, screen.findViewById(UpdateWidgets.tv_update_cancel).getVisibility());

		screen.findViewById(UpdateWidgets.tv_update_ok).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		Intent install = null;
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("nothing handed to the installer", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void ignoredVersionIsNotOfferedAgain() throws Exception {
		server.add(PKG, "clientpro", 3, "3.0", "", false, "2026-12-02", new byte[10]);
		UpdateActivity screen = offered();
		((CheckBox) screen.findViewById(UpdateWidgets.cb_update_ignore)).setChecked(true);
		screen.findViewById(UpdateWidgets.tv_update_cancel).performClick();
		assertTrue(screen.isFinishing());

		// three days later, when the checker asks again
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("SP_KEY_LAST_CHECK_TIME", System.currentTimeMillis() - 73L * 60 * 60 * 1000).commit();
		assertEquals("ignored 3", checkWithCallback(PKG));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateHidesCancelAndIgnore() throws Exception {
		server.add(PKG, "clientpro", 4, "4.0", "Must have", true, "2026-12-03", new byte[10]);
		UpdateActivity screen = offered();
		assertEquals(View.GONE, screen.findViewById(UpdateWidgets.tv_update_cancel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(UpdateWidgets.cb_update_ignore).getVisibility());
	}

	@Test
	public void serverErrorReachesOnError() throws Exception {
		server.add(PKG, "clientpro", 2, "2.0", "", false, "2026-12-01", new byte[10]);
		assertEquals("error: Unknown app: com.other", checkWithCallback("com.other"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bodyThatIsNotJsonReachesOnError() throws Exception {
		server.add(PKG, "clientpro", 2, "2.0", "", false, "2026-12-01", "<html>Sign in</html>".getBytes());
		String url = server.getUrl().replace("/update", "/files/" + PKG + "/clientpro/2.apk");
		assertTrue(checkWithCallback(url, PKG).startsWith("error: "));
	}

	@Test
	public void noHigherVersionOpensNoScreen() throws Exception {
		server.add(PKG, "clientpro", 1, "1.0", "", false, "2026-12-01", new byte[10]);
		assertEquals("none", checkWithCallback(PKG));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

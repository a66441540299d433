package com.belnenex.businessclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnenex.businessclient.tvremote.NewRemoteMainActivity;
import com.belnenex.businessclient.tvremote.widget.MsgPassService;
import com.belnenex.clientpro.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.BoxStandIn;

/**
 * The device list against two box stand-ins on loopback. The phone's Wi-Fi address is
 * 127.255.255.1, so discovery probes 127.255.255.255 (loopback's broadcast address) and nothing
 * leaves this machine. finish() ends the process by design: exits are trapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceActivityTest {

    private final List<BoxStandIn> boxes = new ArrayList<BoxStandIn>();
    private final List<FindDeviceActivity> started = new ArrayList<FindDeviceActivity>();
    private BoxStandIn boxA;
    private BoxStandIn boxB;
    /** Calls of System.exit, each refused. */
    private static final AtomicInteger exits = new AtomicInteger();
    private ServiceController<WebServer> webServer;
    private final List<Intent> activities = new ArrayList<Intent>();
    private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.incrementAndGet();
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    @After
    public void tearDown() {
        exits.set(0);
        for (FindDeviceActivity a : started) {
            a.finished = true;
        }
        for (BoxStandIn b : boxes) {
            b.close();
        }
        if (webServer != null) {
            webServer.destroy();
        }
    }

    private BoxStandIn box(String name, String sn, String ip) throws Exception {
        BoxStandIn b = new BoxStandIn(name, sn, ip, 0);
        boxes.add(b);
        return b;
    }

    private void twoBoxes() throws Exception {
        boxA = box("BoxA", "sn=0x0000", "127.0.0.2");
        boxB = box("BoxB", "sn=0x0040", "127.0.0.3");
    }

    private final List<ScanResult> scans = new ArrayList<ScanResult>();
    private String ssid = "BoxNet";

    private void onWifi(Context context) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.255.255.1"));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(scans);
    }

    /** The phone's web server, bound for real wherever a screen binds it. */
    private void bindWebServer() {
        if (webServer == null) {
            webServer = Robolectric.buildService(WebServer.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, WebServer.class), webServer.get().onBind(null));
        }
    }

    /** Launches the list as the system does, its web server bound for real. */
    private FindDeviceActivity launch(Intent intent) throws Exception {
        bindWebServer();
        ActivityController<FindDeviceActivity> c = Robolectric.buildActivity(FindDeviceActivity.class, intent);
        onWifi(RuntimeEnvironment.getApplication());
        onWifi(c.get());
        c.setup();
        started.add(c.get());
        return c.get();
    }

    /** Runs the main looper until check holds, up to timeoutMs; each round the clock goes 100 ms. */
    private void await(String what, long timeoutMs, Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (SecurityException e) {
                // the list ended the process
            }
            if (check.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            Thread.sleep(50);
        }
    }

    /** What the list shows, one "name address" per row, through its adapter's views. */
    private static List<String> rows(FindDeviceActivity a) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < a.getListAdapter().getCount(); i++) {
            View v = a.getListAdapter().getView(i, null, a.getListView());
            rows.add(((TextView) v.findViewById(R.id.text1)).getText() + " "
                    + ((TextView) v.findViewById(R.id.text2)).getText());
        }
        return rows;
    }

    private void tap(final FindDeviceActivity a, final String row) throws Exception {
        await("row " + row, 5000, () -> rows(a).contains(row));
        int pos = rows(a).indexOf(row);
        a.getListView().performItemClick(null, pos, pos);
    }

    /** The activities started so far with class c. */
    private List<Intent> startedActivities(Class<?> c) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            activities.add(i);
        }
        List<Intent> found = new ArrayList<Intent>();
        for (Intent i : activities) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                found.add(i);
            }
        }
        return found;
    }

    /** Runs the last service started with class c, as the system would. */
    private <T extends Service> T runService(Class<T> c) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                last = i;
            }
        }
        assertNotNull(c.getSimpleName() + " started", last);
        return Robolectric.buildService(c, last).create().startCommand(0, 1).get();
    }

    private static int count(BoxStandIn box, String prefix) {
        int n = 0;
        for (String c : box.commands) {
            n += c.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private SharedPreferences saved() {
        return app.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    private void exit(FindDeviceActivity a) {
        try {
            a.finish();
        } catch (SecurityException e) {
            // the list ended the process
        }
    }

    private void connectToBoxA() throws Exception {
        FindDeviceActivity a = launch(new Intent());
        tap(a, "BoxA 127.0.0.2");
        assertNotNull(boxA.awaitCommand("auth\r\n", 5000));
        await("the remote opens", 5000, () -> startedActivities(NewRemoteMainActivity.class).size() == 1);
        exit(a);
    }

    @Test
    public void listsBothBoxesAndDropsOneThatStopsAnswering() throws Exception {
        twoBoxes();
        final FindDeviceActivity a = launch(new Intent());
        await("both boxes listed", 5000,
                () -> rows(a).contains("BoxA 127.0.0.2") && rows(a).contains("BoxB 127.0.0.3"));
        System.out.println("[list] " + rows(a));
        boxB.close();
        await("BoxB gone", 15000, () -> !rows(a).contains("BoxB 127.0.0.3"));
        System.out.println("[list] " + rows(a));
        assertTrue(rows(a).contains("BoxA 127.0.0.2"));
    }

    @Test
    public void aBoxHotspotIsListedWithTheBoxesAndATapJoinsItAndConnectsTheBoxThere() throws Exception {
        twoBoxes();
        scans.add(ShadowScanResult.newInstance("ECloudBox-7", "02:00:00:00:00:07", "[ESS]", -40, 2412));
        scans.add(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:08", "[ESS]", -40, 2412));
        final FindDeviceActivity a = launch(new Intent());
        await("three rows", 5000, () -> rows(a).size() == 3 && rows(a).contains("ECloudBox-7 02:00:00:00:00:07"));
        // A box unheard for five passes drops out; both answer every pass.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            await("a refresh", 5000, () -> true);
            assertTrue(rows(a).toString(), rows(a).contains("BoxA 127.0.0.2") && rows(a).contains("BoxB 127.0.0.3"));
        }
        boxB.close();
        tap(a, "ECloudBox-7 02:00:00:00:00:07");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        await("joining", 5000, () -> shadowOf(wifi).getLastEnabledNetwork() != null);
        int id = shadowOf(wifi).getLastEnabledNetwork().first;
        assertEquals("\"ECloudBox-7\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals(id, wifi.getConfiguredNetworks().get(0).networkId);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The phone is on the hotspot; the box answering there is linked.
        ssid = "ECloudBox-7";
        onWifi(app);
        onWifi(a);
        await("the remote opens", 20000, () -> startedActivities(NewRemoteMainActivity.class).size() == 1);
        assertNotNull(boxA.awaitCommand("auth\r\n", 0));
        assertEquals("127.0.0.2", app.getHostIp());
    }

    @Test
    public void aTapOnASecuredBoxHotspotKeepsItsSavedNetwork() throws Exception {
        scans.add(ShadowScanResult.newInstance("ECloudBox-9", "02:00:00:00:00:09", "[WPA2-PSK-CCMP][ESS]", -40, 2412));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration known = new WifiConfiguration();
        known.SSID = "\"ECloudBox-9\"";
        wifi.addNetwork(known);
        tap(launch(new Intent()), "ECloudBox-9 02:00:00:00:00:09");
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void aTapConnectsAndOpensTheRemoteAndTheNextStartReconnects() throws Exception {
        twoBoxes();
        connectToBoxA();
        assertTrue(saved().getBoolean("device_config", false));
        assertEquals("127.0.0.2", saved().getString("device_ip", null));
        assertEquals(boxA.getPort(), saved().getInt("device_port", 0));
        assertEquals("127.0.0.2", app.getHostIp());
        launch(new Intent());
        await("reconnected at start", 5000, () -> count(boxA, "auth\r\n") == 2
                && startedActivities(NewRemoteMainActivity.class).size() == 2);
    }

    @Test
    public void aBoxWhosePortRefusesGivesTheToastAndIsNotSaved() throws Exception {
        twoBoxes();
        boxA.refuse();
        tap(launch(new Intent()), "BoxA 127.0.0.2");
        await("toast", 5000, () -> app.getString(R.string.connect_err_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved().getBoolean("device_config", true));
        assertTrue(startedActivities(NewRemoteMainActivity.class).isEmpty());
        assertNull(app.getSocket());
    }

    @Test
    public void aBoxThatAsksForAuthIsLinkedWhenItAcceptsAndRelinkedWithItsAppsAtTheNextStart() throws Exception {
        twoBoxes();
        boxB.apps.add(new String[] {"Player", "com.box.player", "com.box.player.Main", "0"});
        FindDeviceActivity a = launch(new Intent());
        tap(a, "BoxB 127.0.0.3");
        assertNotNull(boxB.awaitCommand("auth\r\n", 5000));
        await("the remote opens", 5000, () -> startedActivities(NewRemoteMainActivity.class).size() == 1);
        assertEquals("127.0.0.3", app.getHostIp());
        assertEquals(boxB.getPort(), app.getSocket().getPort());
        HeartBeatServer heartBeat = runService(HeartBeatServer.class);
        assertNotNull(boxB.awaitCommand("HeartBeat", 5000));
        heartBeat.onDestroy();
        exit(a);

        // The next start is a new process: the app holds no box until the saved one is relinked.
        app.setDeviceInfo(null);
        launch(new Intent());
        await("relinked", 5000, () -> startedActivities(NewRemoteMainActivity.class).size() == 2);
        assertEquals(2, count(boxB, "auth\r\n"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<NewRemoteMainActivity> remote = Robolectric.buildActivity(NewRemoteMainActivity.class,
                startedActivities(NewRemoteMainActivity.class).get(1)).setup();
        remote.get().findViewById(R.id.app).performClick();
        GridView grid = remote.get().findViewById(R.id.appView);
        await("its apps", 5000, () -> grid.getAdapter().getCount() == 1);
        remote.get().finish();
        remote.pause().stop().destroy();
    }

    /** The files screen from its own launcher entry, with no box linked, chooses one through the list. */
    @Test
    public void theFilesScreenFromItsLauncherEntryChoosesItsBoxThroughTheList() throws Exception {
        twoBoxes();
        boxA.apps.add(new String[] {"Player", "com.box.player", "com.box.player.Main", "0"});
        File pdf = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        Files.write(pdf.toPath(), new byte[10]);
        Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> labels = new ArrayList<String>();
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(entry, 0)) {
            labels.add(r.activityInfo.name + " " + r.loadLabel(app.getPackageManager()));
        }
        assertTrue(labels.toString(), labels.contains(MainActivity.class.getName() + " " + app.getString(R.string.files_screen)));
        bindWebServer();

        // Backing out of the list with no box closes the files screen, and only it.
        MainActivity files = Robolectric.buildActivity(MainActivity.class, entry.setClass(app, MainActivity.class)).setup().get();
        shadowOf(files).clickMenuItem(R.id.rescancontrol);
        Intent choose = shadowOf(files).getNextStartedActivityForResult().intent;
        FindDeviceActivity list = launch(choose);
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(files).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(files.isFinishing());

        // A tap on a box hands it back; the files screen links it and shows its apps.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class, entry).setup().get();
        shadowOf(again).clickMenuItem(R.id.rescancontrol);
        choose = shadowOf(again).getNextStartedActivityForResult().intent;
        list = launch(choose);
        tap(list, "BoxA 127.0.0.2");
        assertEquals(0, exits.get());
        assertTrue(startedActivities(NewRemoteMainActivity.class).isEmpty());
        shadowOf(again).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String auth = "auth\r\n" + Environment.getExternalStorageDirectory() + " " + app.getWebPort() + " onelong";
        await("linked", 10000, () -> boxA.commands.contains(auth) && again.appsLoaded);
        assertEquals(1, again.appAdapter.getCount());
        again.documentView.performClick();
        await("the pdf listed", 10000, () -> again.entries.contains(pdf));
        again.fileListView.performItemClick(null, again.entries.indexOf(pdf), 0);
        assertNotNull(boxA.awaitCommand("Openfile\r\nOpen " + PathEncoder.encode(pdf.getPath()), 5000));
        again.appGridView.performItemClick(null, 0, 0);
        assertNotNull(boxA.awaitCommand("STARTAPPEVNET\r\ncom.box.player", 5000));
        assertEquals(0, exits.get());
    }

    @Test
    public void heartbeatsKeepTheLinkAndThreeFailedReconnectsReopenTheList() throws Exception {
        boxA = box("BoxA", "sn=0x0000", "127.0.0.2");
        connectToBoxA();
        runService(HeartBeatServer.class);
        assertNotNull(boxA.awaitCommand("HeartBeat", 5000));
        String auth = boxA.awaitCommand("auth\r\n", 0);
        boxA.dropLinks();
        await("reconnected under the same session", 20000, () -> count(boxA, "auth\r\n") == 2);
        String again = boxA.commands.get(boxA.commands.size() - 1);
        assertEquals(auth.split(" ")[1], again.split(" ")[1]);
        boxA.close();
        await("the list reopens", 30000, () -> !startedActivities(FindDeviceActivity.class).isEmpty());
        Intent reopen = startedActivities(FindDeviceActivity.class).get(0);
        assertTrue(reopen.getBooleanExtra("isReconnect", false));

        BoxStandIn back = box("BoxA", "sn=0x0000", "127.0.0.2");
        FindDeviceActivity a = launch(reopen);
        await("the saved box refuses", 5000,
                () -> app.getString(R.string.connect_err_try_again).equals(ShadowToast.getTextOfLatestToast()));
        tap(a, "BoxA 127.0.0.2");
        assertEquals(2, exits.get());
        assertTrue(back.awaitCommand("auth\r\n", 5000).endsWith(" " + back.getPort() + " onelong"));
        assertEquals(back.getPort(), saved().getInt("device_port", 0));
        assertEquals("127.0.0.2", app.getHostIp());
    }

    /** A share launch with box A saved: the list connects to it and hands the share on. */
    private FindDeviceActivity share(Intent intent) throws Exception {
        boxA = box("BoxA", "sn=0x0000", "127.0.0.2");
        saved().edit().putBoolean("device_config", true).putString("device_ip", "127.0.0.2")
                .putString("device_name", "BoxA").putInt("device_port", boxA.getPort())
                .putInt("device_speaker_port", boxA.getSpeakerPort()).commit();
        FindDeviceActivity a = launch(intent);
        await("the saved box is linked", 5000, () -> boxA.awaitCommand("auth\r\n", 0) != null);
        boxA.webPort = app.getWebPort();
        return a;
    }

    @Test
    public void aSharedFileReachesTheBoxAsOpenfileAndIsFetchedWhole() throws Exception {
        File file = new File(app.getFilesDir(), "doc one.pdf");
        Files.write(file.toPath(), new byte[50000]);
        share(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        await("the remote opens", 5000, () -> startedActivities(NewRemoteMainActivity.class).size() == 1);
        runService(MsgPassService.class);
        assertNotNull(boxA.awaitCommand("Openfile\r\nOpen " + PathEncoder.encode(file.getPath()) + " ", 5000));
        await("the box fetches it", 5000, () -> boxA.fetched.contains(50000L));
    }

    @Test
    public void aSharedLinkReachesTheBoxAsOpenLink() throws Exception {
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see http://127.0.0.1/page"));
        await("the list ends", 5000, () -> exits.get() == 1);
        runService(MsgPassService.class);
        assertNotNull(boxA.awaitCommand("OpenLink\r\nhttp://127.0.0.1/page", 5000));
    }

    @Test
    public void aSharedFtpLinkReachesTheBoxWhole() throws Exception {
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "ftp://127.0.0.1/notes.txt"));
        await("the list ends", 5000, () -> exits.get() == 1);
        runService(MsgPassService.class);
        assertNotNull(boxA.awaitCommand("OpenLink\r\nftp://127.0.0.1/notes.txt", 5000));
    }

    @Test
    public void aShareOfAMissingFileSendsNothing() throws Exception {
        File missing = new File(app.getFilesDir(), "gone.txt");
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(missing)));
        await("the list ends", 5000, () -> exits.get() == 1);
        await("the toast", 5000, () -> app.getString(R.string.file_not_found).equals(ShadowToast.getTextOfLatestToast()));
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(MsgPassService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
        assertNull(boxA.awaitCommand("Open", 500));
    }
}

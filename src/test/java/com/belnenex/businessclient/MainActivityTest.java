package com.belnenex.businessclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belnenex.businessclient.tvremote.AppInfo;
import com.belnenex.businessclient.tvremote.AppsInfoCache;
import com.belnenex.businessclient.tvremote.RemoteTouchHandler;
import com.belnenex.clientpro.R;
import com.zalletia.emylive.EMyLiveActivity9;
import com.zalletia.escreen.ScreenCapService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.BoxStandIn;
import standin.PhoneRoot;

/** The files screen against the box stand-in on loopback, with a folder tree in the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BoxStandIn box;
    private File root;
    private ServiceController<WebServer> web;

    @Before
    public void setUp() throws Exception {
        box = new BoxStandIn("Box", "sn=0x0000", 0);
        box.apps.add(new String[] {"Video", "com.box.video", "com.box.video.Main", "0"});
        box.apps.add(new String[] {"Music", "com.box.music", "com.box.music.Main", "1"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        for (String path : new String[] {"Music/song.mp3", "Movies/clip.mp4", "Documents/report.pdf",
                "Documents/crash.txt", "Pictures/a.jpg", "Pictures/b.jpg", ".hidden/x.mp3"}) {
            File f = new File(root, path);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(path.getBytes());
            out.close();
        }
        new AppsInfoCache().deleteIpFile();
        link(box.getPort());
        // The screen binds the phone's web server; the bind hands on the real one.
        Intent intent = new Intent(app(), WebServer.class);
        web = Robolectric.buildService(WebServer.class, intent).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), WebServer.class),
                web.get().onBind(intent));
    }

    @After
    public void tearDown() {
        PhoneRoot.setRooted(true);
        web.destroy();
        app().disconnect();
        box.close();
    }

    private static ContextApp app() {
        return (ContextApp) RuntimeEnvironment.getApplication();
    }

    private static void link(int port) throws Exception {
        app().setConnection(new Socket("127.0.0.1", port), "127.0.0.1", "Box", port);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static MainActivity start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Starts the screen and waits until the storage scan has found the tree's six visible files. */
    private static MainActivity startScanned() throws Exception {
        final MainActivity a = start();
        waitFor(() -> a.fileList.size() >= 6);
        return a;
    }

    private static List<String> names(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < a.fileAdapter.getCount(); i++) {
            names.add(((File) a.fileAdapter.getItem(i)).getName());
        }
        return names;
    }

    private static List<String> labels(MainActivity a) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < a.appAdapter.getCount(); i++) {
            labels.add(((AppInfo) a.appAdapter.getItem(i)).label);
        }
        return labels;
    }

    @Test
    public void eachTabListsItsEntries() throws Exception {
        MainActivity a = startScanned();
        a.musicView.performClick();
        assertEquals(Arrays.asList("song.mp3"), names(a));
        a.videoView.performClick();
        assertEquals(Arrays.asList("clip.mp4"), names(a));
        a.documentView.performClick();
        assertEquals(Arrays.asList("report.pdf"), names(a));
        a.photoView.performClick();
        assertEquals(Arrays.asList("Pictures"), names(a));

        // The folder tab browses from the root; "#" goes back up.
        a.rootDir = root;
        a.rootPath = root.getPath();
        a.directoryView.performClick();
        List<String> top = Arrays.asList("Documents", "Movies", "Music", "Pictures");
        assertEquals(top, names(a));
        a.fileListView.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList("#", "song.mp3"), names(a));
        a.fileListView.performItemClick(null, 0, 0);
        assertEquals(top, names(a));
    }

    @Test
    public void tappingASongOrAPhotoOpensItOnTheBox() throws Exception {
        MainActivity a = startScanned();
        a.musicView.performClick();
        names(a);
        a.fileListView.performItemClick(null, 0, 0);
        String song = new File(root, "Music/song.mp3").getAbsolutePath();
        assertEquals("Openfile\r\nOpen " + PathEncoder.encode(song) + " audio/mpeg",
                box.awaitCommand("Openfile", 5000));
        assertTrue(a.isFinishing());

        a = startScanned();
        a.photoView.performClick();
        names(a);
        a.fileGrid.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(a));
        a.fileGrid.performItemClick(null, 1, 0);
        String pictures = new File(root, "Pictures").getAbsolutePath();
        assertEquals("OpenImages\r\n0\r\n1\r\n" + PathEncoder.encode(pictures) + "\r\n"
                + PathEncoder.encode(StorageConfig.basePath) + "\r\n1\r\n" + PathEncoder.encode("[a.jpg, b.jpg]"),
                box.awaitCommand("OpenImages", 5000));
    }

    @Test
    public void longPressSavesTheFileOnTheBox() throws Exception {
        Files.write(new File(root, "Documents/100% done.pdf").toPath(), new byte[1]);
        MainActivity a = startScanned();
        a.documentView.performClick();
        a.fileListView.getOnItemLongClickListener().onItemLongClick(a.fileListView, null,
                names(a).indexOf("100% done.pdf"), 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" 100% done.pdf?"));
        a.fileListView.getOnItemLongClickListener().onItemLongClick(a.fileListView, null,
                names(a).indexOf("report.pdf"), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String pdf = new File(root, "Documents/report.pdf").getAbsolutePath();
        assertEquals("Savefile\r\nSave " + PathEncoder.encode(pdf) + " application/pdf",
                box.awaitCommand("Savefile", 5000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CopyFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf, next.getStringExtra("saveFile"));
    }

    @Test
    public void toolsGridShowsTheBoxAppsLaunchesOneAndReusesTheCache() throws Exception {
        final MainActivity a = start();
        a.toolsView.performClick();
        waitFor(() -> a.appsLoaded);
        assertEquals(Arrays.asList("Video", "Music"), labels(a));
        a.appGridView.performItemClick(null, 1, 0);
        assertEquals("STARTAPPEVNET\r\ncom.box.music", box.awaitCommand("STARTAPPEVNET", 5000));

        // A second start with the same box takes the list from the cache, without asking again.
        final MainActivity b = start();
        waitFor(() -> b.appsLoaded);
        assertEquals(Arrays.asList("Video", "Music"), labels(b));
        int asked = 0;
        for (String c : box.commands) {
            asked += c.equals("GETAPPINFOSEVNET\r\n1") ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    @Test
    public void aBoxThatSendsNothingEndsInTheErrorToast() throws Exception {
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        app().disconnect();
        link(silent.getLocalPort());
        final MainActivity a = start();
        a.toolsView.performClick();
        waitFor(() -> a.retryExhausted);
        waitFor(() -> a.getString(R.string.apps_load_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, a.retryCount);
        assertFalse(RemoteTouchHandler.busy);
        silent.close();
    }

    @Test
    public void aScreenDestroyedWithoutFinishLetsGoOfItsWakeLock() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        c.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
    }

    /** The phone's Wi-Fi: ssid, on a loopback address whose broadcast address the box hears. */
    private static void wifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.255.255.7"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Opens the ewifi menu and runs the auto-connect screen it starts; returns that screen. */
    private static AutoConnectWifiActivity autoConnect(MainActivity a) throws Exception {
        shadowOf(a).clickMenuItem(R.id.ewifi);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        final AutoConnectWifiActivity auto = Robolectric.buildActivity(AutoConnectWifiActivity.class, started).setup().get();
        waitFor(() -> auto.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(auto).getResultCode(), shadowOf(auto).getResultIntent());
        return auto;
    }

    @Test
    public void autoConnectFindsTheBoxOnItsWifiAndConnectsToIt() throws Exception {
        wifi("ECloudBox-5G");
        MainActivity a = start();
        final Socket old = app().getSocket();
        AutoConnectWifiActivity auto = autoConnect(a);
        assertEquals(Activity.RESULT_OK, shadowOf(auto).getResultCode());
        assertEquals(box.getPort(), shadowOf(auto).getResultIntent().getIntExtra("devicePort", 0));
        // ConnectDeviceTask2 makes a new link to the box and tells it the web server's port.
        String auth = "auth\r\n" + root.getAbsolutePath() + " " + a.httpServer.getPort() + " onelong";
        waitFor(() -> box.commands.contains(auth));
        assertTrue(old.isClosed());
        assertEquals(box.getPort(), app().getSocket().getPort());
    }

    @Test
    public void autoConnectWithoutTheBoxWifiOpensTheDeviceList() throws Exception {
        wifi("HomeNet");
        MainActivity a = start();
        assertEquals(1, shadowOf(autoConnect(a)).getResultCode());
        Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FindDeviceActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("isResancontrol", false));
    }

    @Test
    public void bottomButtonsOpenTheirScreensAndEScreenWithoutRootExplains() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.layout_air_mouse).performClick();
        assertEquals(AirMouseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.layout_emylive).performClick();
        assertEquals(EMyLiveActivity9.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        PhoneRoot.setRooted(false);
        a.findViewById(R.id.layout_escreen).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(a.getString(R.string.no_root_tip), shadowOf(dialog).getMessage().toString());
        for (Intent s; (s = shadowOf(a).getNextStartedService()) != null; ) {
            assertNotEquals(ScreenCapService.class.getName(), s.getComponent() == null ? null : s.getComponent().getClassName());
        }
    }
}

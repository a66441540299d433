/*
 * Lists boxes on the local network, connects to the one the user picks, and forwards shared or
 * viewed files and links to a connected box. Discovery broadcasts a fixed UDP packet to port 48689
 * and turns each reply that starts with the expected prefix into a DeviceItem. searchWifiDevices
 * also adds Wi-Fi scan results whose SSID matches the configured filter, and it ages out entries
 * that stop answering. startDiscovery and searchWifiDevices hand results to the message handler,
 * while the list adapter shows displayedDevices. A tap joins an open Wi-Fi network, opens a fresh
 * socket in reconnect mode, returns the choice to the caller, or starts a connect task; the last
 * device is kept in the "sp_config" preferences for later reconnects.
 */
package com.belnenex.businessclient;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalletia.escreen.util.LogUtil;
import com.belnenex.update.UpdateChecker;
import com.belnenex.businessclient.tvremote.NewRemoteMainActivity;
import com.belnenex.businessclient.tvremote.widget.MsgPassService;
import com.belnenex.clientpro.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The handler is a MessageHandler built with a reference to this activity, which is the pattern
 * the lint warning flags. Search threads, the connect thread and the UI thread share the device
 * lists and the volatile flags below.
 */
@SuppressLint("HandlerLeak")
public class FindDeviceActivity extends ListActivity {

    /**
     * Looked up in initViews; only searchButton gets a click listener there.
     */
    private ImageButton refreshButton;
    ContextApp appContext;

    private ImageButton searchButton;
    /**
     * Holds the latest thread started by connectDevice; each call replaces it.
     */
    private Thread connectThread;

    /**
     * Closed by closeSearchSocket from onDestroy, but only when it is non-null.
     */
    private DatagramSocket searchSocket;
    WifiHelper wifiHelper;
    private WifiManager wifiManager;

    private ProgressBar progressBar;

    /**
     * IPs already turned into list entries, so a repeated reply updates the existing entry instead
     * of adding a duplicate. searchWifiDevices removes an IP here when its entry ages out, so that
     * box can be added again.
     */
    private List foundAddresses = new CopyOnWriteArrayList<String>(); // IP地址列表缓存
    /**
     * Working list that searchWifiDevices fills and ages. Copy-on-write lets that method remove
     * entries while iterating, because each iteration walks a snapshot.
     */
    List<DeviceItem> devices = new CopyOnWriteArrayList<DeviceItem>();
    /**
     * The list bound to the adapter in initViews; onListItemClick indexes this list, so a tapped
     * position matches the row shown.
     */
    List<DeviceItem> displayedDevices = new CopyOnWriteArrayList<DeviceItem>();
    final Lock lock = new ReentrantLock();

    private ServiceConnection serviceConnection = new WebServerConnection(this);

    /**
     * Set by readIntentAction: true for an ACTION_VIEW launch. Together with sendIntent, it makes
     * a tap send the file rather than open the remote.
     */
    private boolean viewIntent;
    private boolean sendIntent;

    /**
     * From the "isReconnect" extra. It selects the direct-socket path in onListItemClick and also
     * seeds reusingSession.
     */
    private boolean reconnecting;
    /**
     * From the "isResancontrol" extra. When true, finish does not exit the process, and a tap
     * returns the device through setResult.
     */
    private boolean resumeControl;

    private Intent launchIntent;
    private String ssidFilter;
    private String updateUrl;

    DeviceListAdapter deviceAdapter;
    /**
     * Not read anywhere in this class.
     */
    private boolean enabled = true;
    /**
     * Reset to false in onCreate; it is not read in this class.
     */
    public static boolean running;
    /**
     * Volatile because both search threads and UI callbacks write it. The search methods set it to
     * true when they give up, and onPause and list taps set it to false.
     */
    volatile boolean searchEnabled;
    /**
     * Set only by finish; the receive loops in startDiscovery and searchWifiDevices test it on
     * each pass, so they stop after the activity finishes.
     */
    volatile boolean finished;

    /**
     * Set by reconnectLastDevice just before it starts a connect task from saved preferences, so
     * later code can tell a saved reconnect from a tap.
     */
    boolean connectedFromHistory = false;

    /**
     * The box link that ConnectDeviceTask hands the socket to and whose heartbeat it starts.
     * reusingSession makes the next connect hand the new socket to this link and ask checkAuth
     * whether the session needs auth again.
     */
    BoxConnection connection;
    boolean reusingSession;

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column for image, audio
     * and video types. Text and application types use the URI path as is, and any other type gives
     * "". A null or empty cursor throws inside the try and also yields "". The finally block
     * closes the cursor on every path.
     */
    private String getPathFromUri(Uri mPicture, String mimeType) {
        String picturePath = "";
        Cursor cursor = null;
        try {
            if (mimeType.startsWith("image")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                cursor = this.getContentResolver().query(mPicture, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();

                picturePath = cursor.getString(columnIndex);
            } else if (mimeType.startsWith("audio")) {
                String[] filePathColumn = {MediaStore.Audio.Media.DATA};

                cursor = this.getContentResolver().query(mPicture, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                cursor.moveToFirst();

                picturePath = cursor.getString(columnIndex);
            } else if (mimeType.startsWith("text") || mimeType.startsWith("application")) {
                picturePath = mPicture.getPath();
            } else if (mimeType.startsWith("video")) {
                String[] filePathColumn = {MediaStore.Video.Media.DATA};

                cursor = this.getContentResolver().query(mPicture, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();

                picturePath = cursor.getString(columnIndex);

            }
        } catch (Exception e) {
            picturePath = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return picturePath;
    }

    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = myWifiManager.getConnectionInfo();
        if (info != null) {
            int addr = info.getIpAddress();
            int[] quads = new int[4];
            quads[0] = addr & 0xFF;
            quads[1] = (addr >> 8) & 0xFF;
            quads[2] = (addr >> 16) & 0xFF;
            quads[3] = 255;
            return InetAddress.getByName(quads[0] + "." + quads[1] + "." + quads[2] + "." + quads[3]);
        } else {
            // Without connection info, the limited broadcast address is used instead.
            return InetAddress.getByName("255.255.255.255");
        }

    }

    /**
     * Connecting runs on its own thread, so DeviceConnectRunnable must not touch views directly. A
     * failure to create or start the thread is only printed.
     */
    private void connectDevice(DeviceItem di) {
        try {
            DeviceConnectRunnable deviceConnectRunnable = new DeviceConnectRunnable(this, di);
            connectThread = new Thread(deviceConnectRunnable);
            connectThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The command is a header line, then an "Open" line with the encoded path and its MIME type,
     * ended by a blank line. It goes through MsgPassService rather than straight to the socket.
     */
    private void sendOpenFile(File file) {
        String path = file.getAbsolutePath();
        String command = "Openfile\r\n"
                + "Open " + PathEncoder.encode(path) + " " + MimeTypeUtil.getMimeType(path) + "\r\n\r\n";
        sendCommand(command);
    }

    /**
     * Builds a 50-byte packet: five big-endian ints at offsets 0, 4, 8, 12 and 16, all zero except
     * offset 12, which holds the length of the discovery text. The text itself starts at offset
     * 20, and the bytes after it stay zero. The destination is port 48689 at the given address.
     */
    private void sendDiscoveryPacket(DatagramSocket ds, InetAddress broadcastAddress) throws IOException {
        byte btext[] = "FindECloudBox".getBytes();
        byte data[] = new byte[50];
        writeInt(data, 0, 0);
        writeInt(data, 4, 0);
        writeInt(data, 8, 0);
        writeInt(data, 12, btext.length);
        writeInt(data, 16, 0);
        System.arraycopy(btext, 0, data, 20, btext.length);
        DatagramPacket dataPacket = new DatagramPacket(data, data.length, broadcastAddress, 48689);
        ds.send(dataPacket);
    }

    /**
     * Sends an "auth" header, then one line with the external storage path, the port and the
     * password, ended by a blank line. A null socket sends nothing. A write failure is only
     * printed, so the caller cannot tell it from success.
     */
    void sendAuth(Socket s, int port, String password) {
        if (s != null) {
            try {
                String authCmd = "auth\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath()
                        + " " + port + " " + password + "\r\n\r\n";
                s.getOutputStream().write(authCmd.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes value big-endian into four bytes starting at off; for example, 13 becomes 0x00 0x00
     * 0x00 0x0D. The caller must leave room for four bytes.
     */
    private static void writeInt(byte[] b, int off, int value) {
        b[off] = (byte) ((value >> 24) & 0xff);
        off++;
        b[off] = (byte) ((value >> 16) & 0xff);
        off++;
        b[off] = (byte) ((value >> 8) & 0xff);
        off++;
        b[off] = (byte) ((value) & 0xff);
        off++;
    }

    /**
     * Each put is applied on its own, so every key is written even if a later put fails.
     * reconnectLastDevice and connectSavedDevice read these keys back, and device_config is the
     * flag both of them check first.
     */
    @SuppressLint("NewApi")
    private void saveDevice(DeviceItem deviceItem) {
        SharedPreferences mPrefs = getSharedPreferences("sp_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("device_config", true).apply();
        editor.putString("device_name", deviceItem.name).apply();
        editor.putString("device_ip", deviceItem.ip).apply();
        editor.putInt("device_port", deviceItem.port).apply();
        editor.putInt("device_speaker_port", deviceItem.speakerPort).apply();
    }

    /**
     * Prefers a cached 1080p copy named by the file's path below rootPath, with each "/" turned
     * into "$". For example, rootPath + "/DCIM/a.jpg" maps to ".esharecache/1080p/$DCIM$a.jpg".
     * Unlike sendOpenFile, it writes to the app context socket directly, adds two encoded empty
     * fields, and flushes.
     */
    private void sendOpenImage(File file) {
        File mCachePath = new File(StorageConfig.rootPath + "/.esharecache/1080p/"
                + file.getAbsolutePath().replace(StorageConfig.rootPath, "").replace("/", "$"));
        if (mCachePath.exists()) {
            file = mCachePath;
        }

        Socket s = appContext.getSocket();
        if (s != null) {
            try {
                String path = file.getAbsolutePath();
                String command = "Openfile\r\n"
                        + "Open " + PathEncoder.encode(path) + " " + MimeTypeUtil.getMimeType(path)
                        + " " + PathEncoder.encode("") + " " + PathEncoder.encode("") + "\r\n\r\n";
                s.getOutputStream().write(command.getBytes());
                s.getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isValidUrl(String url) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("http://") || url.contains("https://")) {
                url = url.substring(url.indexOf("http"));
            }
            try {
                new URL(url);
                isValid = true;
            } catch (MalformedURLException e) {
                LogUtil.log("is not valid url--------");
            }
        }
        return isValid;
    }

    /**
     * Every command from this screen except sendOpenImage and sendAuth goes through
     * MsgPassService. The command travels as the "command" extra of a startService intent.
     */
    private void sendCommand(String command) {
        Intent mIntent = new Intent(this, MsgPassService.class);
        mIntent.putExtra("command", command);
        startService(mIntent);
    }

    /**
     * Returns the SSID exactly as WifiInfo reports it; reconnectLastDevice compares it with the
     * saved SSID, ignoring case.
     */
    final String getCurrentSsid() {
        Context context = this.getApplicationContext();
        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = myWifiManager.getConnectionInfo().getSSID();
        return ssid;
    }

    /**
     * As in isValidUrl, an http or https link is cut out of the text around it; any other link is
     * the whole text.
     */
    private void openLink(String text) {
        int start = text.contains("http://") || text.contains("https://") ? text.indexOf("http") : 0;
        String command = "OpenLink\r\n" + text.substring(start) + "\r\n\r\n";
        sendCommand(command);
    }

    /**
     * Reads the hex number after "sn=0x" in the device info and tests bit 6. For example,
     * "sn=0x0040" gives 0x40 = 64, 64 >> 6 = 1, so the result is true, while the "sn=0x0000"
     * fallback from discovery gives false. A null or empty info string, or one without the
     * pattern, also gives false.
     */
    final boolean hasFeature() {
        String featureInfo = this.appContext.getDeviceInfo();
        if (TextUtils.isEmpty(featureInfo)) return false;

        Pattern p = Pattern.compile("sn=0x(\\w+)");
        Matcher m = p.matcher(featureInfo);
        if (m.find()) {
            Log.e("belnenex", "feature is " + m.group(1));
            long featureInt = Integer.valueOf(m.group(1), 16);
            if (((featureInt >> 6) & 0x01) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Finds one box: the method returns after the first new reply and hands it to the handler as
     * message 3.
     */
    final void startDiscovery() {
        foundAddresses.clear();
        devices.clear();

        boolean success = false;
        DatagramSocket broadcastSocket = null;
        int broadcastPort = 48689;
        int retryCount = 0;

        // Binding uses SO_REUSEADDR so it can share port 48689. A failed bind sleeps 500 ms, and
        // the seventh failure gives up with searchEnabled set back to true. If the sleep is
        // interrupted, continue jumps to the loop test without counting that failure.
        do {
            try {
                broadcastSocket = new DatagramSocket(null);
                broadcastSocket.setReuseAddress(true);
                broadcastSocket.bind(new InetSocketAddress(broadcastPort));
                success = true;
            } catch (SocketException e) {
                try {
                    Thread.sleep(500);
                } catch (Exception el) {
                    continue;
                }
                if (retryCount++ > 5) {
                    try {
                        searchEnabled = true;
                    } catch (Exception el) {
                    }
                    return;
                }
            }
        } while (!success);

        InetAddress broadcastAddress;
        try {
            broadcastAddress = getBroadcastAddress(this);
            sendDiscoveryPacket(broadcastSocket, broadcastAddress);

            broadcastSocket.setBroadcast(true);
            broadcastSocket.setSoTimeout(200);
            retryCount = 0;
        } catch (Exception e) {
            Log.i("finddevices", "startConnectWifi send failed!");
            broadcastSocket.close();
            return;
        }

        while (!finished) {
            try {
                byte[] data = new byte[1024];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                // Times out after 200 ms. Each timeout resends the packet, and the seventh one
                // closes the socket and sets searchEnabled, so the search lasts roughly 1.4 s with
                // no reply.
                broadcastSocket.receive(packet);
                String strReceive = new String(packet.getData(), 0, packet.getLength());
                if (strReceive.startsWith("ECloudBox516Pro")) {
                    final Message msg = new Message();
                    final String destIp = packet.getAddress().getHostAddress();
                    if (!foundAddresses.contains(destIp)) {
                        // Replies are colon-separated: field 1 is the name, fields 2 and 3 are
                        // passed where connectSavedDevice passes the port and speaker port, and
                        // field 5, if present, is the device info. Fewer than four fields means
                        // the reply is skipped.
                        String[] receiveArray = strReceive.split(":");
                        if (receiveArray.length < 4) {
                            continue;
                        }
                        msg.what = 3;
                        msg.obj = new DeviceItem(this, receiveArray[1], destIp,
                                receiveArray[2], receiveArray[3], receiveArray.length > 5 ? receiveArray[5] : "sn=0x0000");
                        handler.sendMessage(msg);
                        broadcastSocket.disconnect();
                        broadcastSocket.close();
                        return;
                    }
                }
            } catch (SocketTimeoutException e1) {
                if (retryCount > 5) {
                    broadcastSocket.disconnect();
                    broadcastSocket.close();
                    searchEnabled = true;
                    return;
                }
                try {
                    sendDiscoveryPacket(broadcastSocket, broadcastAddress);
                } catch (Exception e2) {
                }
                retryCount++;
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Only share and view launches bind the web server here and then connect straight to the saved
     * device, without waiting for a tap.
     */
    final void bindWebServer() {
        if (viewIntent || sendIntent) {
            Intent service = new Intent(Intent.ACTION_VIEW);
            service.setAction("com.belnenex.businessclient.intent.WEBSERVER");
            service.setPackage(getPackageName());
            startService(service);
            bindService(service, serviceConnection, BIND_AUTO_CREATE);
            connectSavedDevice();
        }
    }

    /**
     * Runs only when the current Wi-Fi SSID matches the saved one (ignoring case) and a device was
     * saved. Missing values fall back to port 2012, speaker port 25123 and IP 0.0.0.0. The intent
     * uses the same extra names as the tap path, so ConnectDeviceTask reads both the same way.
     */
    private void reconnectLastDevice() {
        SharedPreferences wifiPreferences = getSharedPreferences("sp_config", MODE_PRIVATE);
        Log.e("belnenex", "do last getSSID()" + wifiPreferences.getString("device_network_ssid", ""));
        if (wifiPreferences.getString("device_network_ssid", "").equalsIgnoreCase(getCurrentSsid())) {
            Log.e("belnenex", "do last connect ddd " + wifiPreferences.getBoolean("device_config", false));
            if (wifiPreferences.getBoolean("device_config", false)) {
                Log.e("belnenex", "do last connect");
                int port = wifiPreferences.getInt("device_port", 2012);
                int speakerPort = wifiPreferences.getInt("device_speaker_port", 25123);
                String name = wifiPreferences.getString("device_name", "");
                String ip = wifiPreferences.getString("device_ip", "0.0.0.0");
                appContext.setDeviceInfo(wifiPreferences.getString("device_sn", null));
                Intent intent = new Intent();
                intent.putExtra("devicePort", port);
                intent.putExtra("deviceName", name);
                intent.putExtra("deviceIp", ip);
                intent.putExtra("speakerPort", speakerPort);
                connectedFromHistory = true;
                new ConnectDeviceTask(this).execute(new Intent[]{intent});
            }
        }
    }

    /**
     * The ports come from ints, so their strings are never empty (a missing value is "0"), and
     * only a missing IP or name stops the connect.
     */
    private void connectSavedDevice() {
        SharedPreferences config = getSharedPreferences("sp_config", MODE_PRIVATE);
        if (config.getBoolean("device_config", false)) {
            String port = String.valueOf(config.getInt("device_port", 0));
            String ip = config.getString("device_ip", "");
            String name = config.getString("device_name", "");
            String speakerPort = String.valueOf(config.getInt("device_speaker_port", 0));
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(name) || TextUtils.isEmpty(port)
                    || TextUtils.isEmpty(speakerPort)) {
                return;
            }
            connectDevice(new DeviceItem(this, name, ip, port, speakerPort, name));
        }
    }

    /**
     * The dialog cannot be dismissed by Back; the two listener classes decide what happens next.
     * The progress bar is hidden because no search follows while the network is down.
     */
    private void showNetworkError() {
        AlertDialog.Builder dia = new AlertDialog.Builder(this);
        dia.setIcon(R.drawable.dialog_warning).setTitle(R.string.tips)
                .setMessage(R.string.network_unavailable).setCancelable(false)
                .setPositiveButton(R.string.yes, new NetworkDialogPositiveListener(this));
        dia.setNegativeButton(R.string.cancel, new NetworkDialogNegativeListener(this));
        dia.create().show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Checks any active network, not only Wi-Fi.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void initViews() {
        refreshButton = (ImageButton) findViewById(R.id.refresh);
        searchButton = (ImageButton) findViewById(R.id.ret);
        searchButton.setOnClickListener(new RefreshClickListener(this));
        deviceAdapter = new DeviceListAdapter(this, displayedDevices);
        setListAdapter(deviceAdapter);
    }

    /**
     * Both flags are reset on each call, and launchIntent changes only when the launch intent has
     * an action. Any action other than VIEW or SEND leaves both flags false.
     */
    private void readIntentAction() {
        viewIntent = false;
        sendIntent = false;
        if (getIntent().getAction() != null) {
            launchIntent = getIntent();
            viewIntent = launchIntent.getAction().equals(Intent.ACTION_VIEW);
            sendIntent = launchIntent.getAction().equals(Intent.ACTION_SEND);
        }
    }

    /**
     * For SEND, a text/plain link goes to openLink, a stream URI is used as the file, and a
     * missing stream ends the activity. For VIEW, the data URI is the file. Paths under /storage
     * (and, for SEND, also /mnt) are used directly; any other path is resolved through
     * getPathFromUri.
     */
    final void handleShareIntent() {
        String mimeType = launchIntent.getType();
        File file = null;
        if (sendIntent) {
            LogUtil.log("before get parcelable extra-------------------" + launchIntent.toString()
                    + " , text--" + launchIntent.getStringExtra(Intent.EXTRA_TEXT));
            if (mimeType.equals("text/plain")
                    && isValidUrl(launchIntent.getStringExtra(Intent.EXTRA_TEXT))) {
                openLink(launchIntent.getStringExtra(Intent.EXTRA_TEXT));
                finish();
                return;
            }
            Uri mFile = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (mFile != null) {
                LogUtil.log("mFileUri---" + mFile.toString() + " , file type==" + mimeType);
                String filepath = "";
                if (mFile.getPath().startsWith("/storage") || mFile.getPath().startsWith("/mnt")) {
                    filepath = mFile.getPath();
                } else {
                    filepath = getPathFromUri(mFile, mimeType);
                }
                if (!TextUtils.isEmpty(filepath)) {
                    file = new File(filepath);
                    LogUtil.log("mFileUri---" + mFile.toString() + " ,filepath==" + filepath);
                }
            } else {
                finish();
                return;
            }
        } else {
            String filepath = "";
            if (launchIntent.getData().getPath().startsWith("/storage")) {
                filepath = launchIntent.getData().getPath();
            } else {
                filepath = getPathFromUri(launchIntent.getData(), mimeType);
            }
            LogUtil.log(" ,file path==" + filepath);
            if (!TextUtils.isEmpty(filepath)) {
                file = new File(filepath);
            }
        }
        if (file == null || !file.exists() || file.getParent() == null) {
            // Message 4 is posted before finishing. Since finish ends the process unless
            // resumeControl is set, the lines below then run only in that mode.
            handler.sendEmptyMessage(4);
            finish();
        }
        // Asks the cache service to prepare the file's folder before the open command is sent.
        Intent mIntent = new Intent("com.belnenex.businessclient.intent.CACHE_480X320");
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("dir", file.getParent());
        startService(mIntent);

        // Images go through sendOpenImage over the app context socket; everything else goes
        // through sendOpenFile and MsgPassService.
        if (!mimeType.contains("image")) {
            sendOpenFile(file);
        } else {
            sendOpenImage(file);
        }
        appContext.setOpenFile(file);
        Intent intentMain = new Intent(this, NewRemoteMainActivity.class);
        startActivity(intentMain);
    }

    /**
     * Codes posted from this class are 0 after a search pass and in onPause, 3 with a found
     * DeviceItem, 4 before finishing on an unusable file, and 5 (delayed 300 ms) from onResume.
     */
    private Handler handler = new MessageHandler(this);

    public ProgressDialog createProgressDialog(String message) {
        ProgressDialog loadingDlg = new ProgressDialog(this);
        // TYPE_SYSTEM_ALERT lets the dialog show above other windows, so it can stay visible while
        // the Wi-Fi connect runs.
        loadingDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loadingDlg.setMessage(message);
        loadingDlg.setIndeterminate(false);
        loadingDlg.setCancelable(true);
        return loadingDlg;
    }


    /**
     * The thread is not kept, so nothing here can stop it except finished and searchEnabled.
     */
    void startSearchThread() {
        SearchRunnable searchRunnable = new SearchRunnable(this);
        Thread searchThread = new Thread(searchRunnable);
        searchThread.start();
    }

    /**
     * One search pass. It binds the first free port from 48689 upward, then collects replies until
     * 500 ms pass with none; that timeout ends the loop through the outer catch. Afterwards it
     * rebuilds the scan rows, ages every entry and posts message 0.
     */
    public void searchWifiDevices() {
        boolean success = false;
        DatagramSocket broadcastSocket = null;
        int broadcastPort = 48689;
        InetAddress broadcastAddress;

        do {
            try {
                broadcastSocket = new DatagramSocket(broadcastPort);
                broadcastSocket.setReuseAddress(true);
                success = true;
            } catch (SocketException e) {
                broadcastPort++;
            }
        } while (!success);

        // If the first send fails, the receive loop is skipped, but scan results and aging still
        // run.
        boolean packetSent = true;
        try {
            broadcastAddress = getBroadcastAddress(this);
            sendDiscoveryPacket(broadcastSocket, broadcastAddress);
            broadcastSocket.setBroadcast(true);
            broadcastSocket.setSoTimeout(500);
        } catch (Exception e) {
            packetSent = false;
            Log.i("robin", "finddevices send data failed");
        }
        if (packetSent) {
            try {
                while (!finished) {
                    byte[] data = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    broadcastSocket.receive(packet);
                    String strReceive = new String(packet.getData(), 0, packet.getLength());
                    if (strReceive.startsWith("ECloudBox516Pro")) {
                        String destIp = packet.getAddress().getHostAddress();
                        String[] receiveArray = strReceive.split(":");
                        if (receiveArray.length < 4) {
                            continue;
                        }
                        DeviceItem di = new DeviceItem(this, receiveArray[1], destIp,
                                receiveArray[2], receiveArray[3], receiveArray.length > 5 ? receiveArray[5] : "sn=0x0000");
                        if (!foundAddresses.contains(destIp)) {
                            devices.add(di);
                            foundAddresses.add(destIp);
                        }
                        // Every reply, new or repeated, refreshes the timeout of the entry with
                        // that IP and updates its name and deviceId. This keeps devices that still
                        // answer from aging out. Scan rows have no IP and are passed over.
                        for (DeviceItem item : devices) {
                            if (di.ip.equalsIgnoreCase(item.ip)) {
                                item.resetTimeout();
                                if (!item.name.equals(di.name)) {
                                    item.name = di.name;
                                }
                                if (!item.deviceId.equals(di.deviceId)) {
                                    item.deviceId = di.deviceId;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        try {
            broadcastSocket.disconnect();
            broadcastSocket.close();
        } catch (Exception e) {
        }

        // Scan rows are rebuilt on every pass; walking backward keeps the remaining indexes valid
        // while removing.
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).fromScan) {
                devices.remove(i);
            }
        }

        // startScan only requests a scan; getScanResults returns the latest results the platform
        // has. The network this phone is on (same BSSID) is left out, and each remaining network
        // is added once, on the first filter piece its SSID contains.
        wifiManager.startScan();
        List<ScanResult> mResults = wifiManager.getScanResults();
        WifiInfo info = wifiManager.getConnectionInfo();
        String bssid = "";
        if (info != null && info.getBSSID() != null) {
            bssid = info.getBSSID();
        }
        if (mResults != null) {
            for (ScanResult scanResult : mResults) {
                if (!bssid.equals(scanResult.BSSID)) {
                    for (String s : ssidFilter.split(":")) {
                        if (scanResult.SSID.contains(s)) {
                            devices.add(new DeviceItem(this, scanResult));
                            break;
                        }
                    }
                }
            }
        }
        // Every entry loses one step of timeout on each pass, and a fresh reply resets it in the
        // loop above. An entry at 5 or below is removed together with its IP, so a box that
        // answers later is added again.
        for (DeviceItem device : devices) {
            device.decreaseTimeout();
            if (device.getTimeout() <= 5) {
                foundAddresses.remove(device.ip);
                devices.remove(device);
            }
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Requires searchSocket to be non-null; onDestroy checks this before calling.
     */
    public void closeSearchSocket() {
        searchSocket.disconnect();
        searchSocket.close();
        searchEnabled = false;
    }

    /**
     * finished stops the receive loops on other threads. System.exit then ends the whole process,
     * so code after any finish() call in this class does not run; opened by the files screen to
     * choose a box (resumeControl), the list only closes and hands its result back.
     */
    @Override
    public void finish() {
        finished = true;
        super.finish();
        if (!resumeControl) {
            System.exit(0);
        }
    }

    /**
     * The web server is started and bound on every launch; onDestroy unbinds it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent service = new Intent(Intent.ACTION_VIEW);
        service.setClass(this, WebServer.class);
        service.setAction("com.belnenex.businessclient.intent.WEBSERVER");
        service.setPackage(getPackageName());
        startService(service);

        bindService(service, serviceConnection, BIND_AUTO_CREATE);
        running = false;
        setContentView(R.layout.boxlist);
        setTitle(R.string.find_device);

        try {
            // The raw update resource supplies the update URL and the SSID filter used by
            // searchWifiDevices. If reading fails, both stay null and the update check is skipped.
            InputStream inputStream = this.getResources().openRawResource(R.raw.update);
            UpdateConfig cfg = UpdateConfig.fromStream(inputStream);
            updateUrl = cfg.getUrl();
            ssidFilter = cfg.getSsidFilter();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressBar = (ProgressBar) findViewById(R.id.finaprogressBar);
        // appContext, connection and wifiManager are set before reconnectLastDevice and the search
        // thread start, since those paths use them.
        appContext = (ContextApp) this.getApplication();
        wifiHelper = new WifiHelper(this);
        connection = BoxConnection.of(appContext);
        reconnecting = this.getIntent().getBooleanExtra("isReconnect", false);
        reusingSession = reconnecting;
        // The extra is spelled "isResancontrol"; callers must use this exact key.
        resumeControl = this.getIntent().getBooleanExtra("isResancontrol", false);
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.initViews();
        reconnectLastDevice();
        startSearchThread();

        if (!TextUtils.isEmpty(updateUrl)) {
            new UpdateChecker(this, updateUrl, "com.belnenex.businessclient").check();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * onCreate binds the web server on every launch, so it is unbound here on every launch.
     * unbindService throws IllegalArgumentException when the connection is not bound, hence the
     * catch.
     */
    @Override
    protected void onDestroy() {
        LogUtil.log("ondestory>>>>>>>>>>");
        try {
            if (serviceConnection != null) {
                LogUtil.log("FindDeviceActivity going to unbind service>>>>>>");
                unbindService(serviceConnection);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (searchSocket != null) {
            LogUtil.log("FindDeviceActivity close datagramsocket>>>>");
            closeSearchSocket();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // RESULT_CANCELED is set before finishing so a caller waiting for a chosen box sees a
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Scan entries join a Wi-Fi network rather than a device. Only open networks are joined here,
     * and only for them are saved configurations with the same SSID removed first;
     * WifiConfiguration keeps SSIDs in quotes, hence the added quotes. The list passed on is
     * [BSSID, "open-network", SSID].
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Stores the tapped entry's device info before any branch, so every later path uses this
        // box's info.
        DeviceItem item = displayedDevices.get(position);
        appContext.setDeviceInfo(item.deviceId);
        searchEnabled = false;
        if (item.fromScan) {
            ArrayList<String> network = new ArrayList<String>();
            network.add(item.scanResult.BSSID);
            String ssid = item.scanResult.SSID;
            boolean isOpen = false;
            boolean isWep = false;
            // Capabilities containing "WEP" mark WEP; "WPA" marks a secured network that is not
            // joined; anything else is treated as open.
            if (item.scanResult.capabilities.contains("WEP")) {
                isWep = true;
            } else if (item.scanResult.capabilities.contains("WPA")) {
            } else {
                isOpen = true;
            }
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig : wifiConfigs) {
                if (isOpen && wifiConfig.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                    int netId = wifiManager.updateNetwork(wifiConfig);
                    wifiManager.removeNetwork(netId);
                }
            }
            if (isOpen) {
                network.add("open-network");
                network.add(item.scanResult.SSID);
                WifiConnector connector = new WifiConnector(this, createProgressDialog(getString(R.string.pleasewaitwifi)));
                connector.setCallback(new WifiConnectCallback(this));
                connector.connect(network, isOpen, isWep);
            }
            return;
        }

        // Reconnect mode stores a new socket in the app context, authenticates only for a non-zero
        // port, saves the device and exits. If any step throws, it falls through to the normal
        // connect path below. The platform forbids network use on the main thread by default, so,
        // as the remote and the files screen do, it is allowed here first.
        if (reconnecting) {
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
            try {
                DeviceItem di = displayedDevices.get(position);
                Socket s = new Socket(InetAddress.getByName(di.ip), di.port);
                appContext.setConnection(s, di.ip, di.name, di.port);
                if (di.port != 0) {
                    sendAuth(s, di.port, "onelong");
                }
                saveDevice(di);
                finish();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Share and view launches connect on a background thread and send the file; a plain launch
        // builds the remote intent, either returning it to the caller or starting a connect task
        // with it.
        if (viewIntent || sendIntent) {
            connectDevice(displayedDevices.get(position));
        } else {
            Intent intentMain = new Intent(this, NewRemoteMainActivity.class);
            DeviceItem device = displayedDevices.get(position);
            intentMain.putExtra("deviceIp", device.ip);
            intentMain.putExtra("devicePort", device.port);
            intentMain.putExtra("deviceName", device.name);
            intentMain.putExtra("speakerPort", device.speakerPort);
            if (resumeControl) {
                setResult(RESULT_OK, intentMain);
                finish();
            } else {
                new ConnectDeviceTask(this).execute(new Intent[]{intentMain});
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.upload:
                Intent uploadIntent = new Intent(this, UploadActivity.class);
                // The web server port is passed as a string extra.
                uploadIntent.putExtra("port", String.valueOf(appContext.getWebPort()));
                startActivity(uploadIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Clearing both lists and posting message 0 empties the list on screen, so stale boxes are
        // not shown on return. The next search refills it.
        super.onPause();
        foundAddresses.clear();
        devices.clear();
        handler.sendEmptyMessage(0);
        searchEnabled = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // Re-enables searching; onPause turns it off.
        searchEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks the platform to kill another package's background processes; this has an effect
            // only if that package is not in the foreground.
            manager.killBackgroundProcesses("com.zalletia.EcloudBrowser");
        }
        // The activity's own WifiManager replaces the application one fetched in onCreate.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Read on each resume, so onNewIntent is not needed for the flags, though getIntent still
        // returns the original launch intent.
        readIntentAction();
        boolean connected = isNetworkConnected();
        if (!viewIntent && !sendIntent) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getBSSID() != null) {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.wificonnected)
                                + info.getSSID(), Toast.LENGTH_SHORT).show();
            } else if (!connected) {
                Toast.makeText(this, getResources().getString(R.string.status), Toast.LENGTH_SHORT).show();
            }
        }
        if (!connected) {
            showNetworkError();
        } else {
            // Message 5 is posted after 300 ms so the screen can finish resuming first. The update
            // check here passes a different package name than the one in onCreate.
            handler.sendEmptyMessageDelayed(5, 300);
            if (!TextUtils.isEmpty(updateUrl)) {
                new UpdateChecker(this, updateUrl, "com.zalletia.belnenex").check();
            }
        }
    }
}

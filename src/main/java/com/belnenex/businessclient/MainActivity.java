/*
 * Browses local storage as a remote file picker for a device reached through the socket owned by
 * the application object. listDirectory fills the shared entries list from a folder, filtered by
 * type and visibility. A click descends into a folder, or sends an Openfile or chunked OpenImages
 * command and then finishes; a long press leads to the save dialog. onCreate holds a screen-dim
 * wake lock, starts the cache service, starts and binds the web server and queues startup tasks on
 * a three-thread pool, then either reuses a saved app list whose IP matches the current peer or
 * starts a connect thread, while readHandshake reads and saves that list from a socket. finish
 * undoes this: it deletes the "#" placeholder paths, stops the cache manager and the pool,
 * releases the lock and stops the web service.
 */
package com.belnenex.businessclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.emylive.EMyLiveActivity9;
import com.zalletia.escreen.ScreenCapService;
import com.zalletia.escreen.util.LogUtil;
import com.zalletia.escreen.util.RootUtil;
import com.belnenex.businessclient.tvremote.AppsInfoCache;
import com.belnenex.businessclient.tvremote.RemoteTouchHandler;
import com.belnenex.clientpro.R;
import com.stats.agent.StatsAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click, scroll and item listener for the tab, list and grid views, and posts
 * numbered messages to its MainHandler instance.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Blacklist for isVisibleDir, compared against lowercased paths and filled by initHiddenPaths
     * in onCreate; being a set, refilling it on a later creation adds no duplicates.
     */
    private static final HashSet<String> hiddenPaths = new HashSet<String>();
    /**
     * onItemClick points this at the entries list itself, not a copy, for image clicks under
     * tabType 2 and audio or video clicks under tabType 3, just before finishing.
     */
    public static List<File> selectedFiles = new ArrayList<File>();
    static final String[] defaultDirs = new String[] {
            "/DCIM/Camera",
            "/external_sd/DCIM/Camera"
    };
    /**
     * First visible row of the file list, recorded whenever scrolling comes to rest.
     */
    public static int listPosition = 0;
    /**
     * Replaced by a new three-thread pool in every onCreate and shut down in finish.
     */
    public static ExecutorService executor;
    public static boolean sessionActive;
    private long lastTime = 0L;
    boolean cached;
    ListView fileListView;
    File selectedFile;
    File rootDir;
    GridView fileGrid;
    private PowerManager.WakeLock wakeLock;
    ProgressDialog loadingDialog;
    /**
     * Screen mode flag shared across threads: 0 after onCreate, 2 after a grid click switches to
     * three columns, 1 after back restores two columns, 10 once finish runs.
     */
    public static volatile int state;
    int tabIndex;
    private LinearLayout fileLayout;
    /**
     * Rows currently shown; onItemClick and onItemLongClick index it directly by adapter position,
     * and listDirectory rebuilds it in place.
     */
    List<File> entries = new ArrayList<File>();
    ContextApp app;
    TextView directoryView;
    TextView photoView;
    TextView musicView;
    TextView videoView;
    TextView documentView;
    /**
     * Also decides which file clicks publish entries as selectedFiles; onKeyDown sets it back to 2
     * when leaving the top of a category.
     */
    int tabType = 1;// 图片:2,音乐:3
    /**
     * Set false before each navigation and true once the first child has been processed, so a
     * non-photo listing below the root gets one "#" row, and an empty folder gets none.
     */
    private boolean firstEntry;
    String rootPath;
    String currentPath;
    File parentDir;
    boolean navigable;
    boolean scanning;
    boolean loading;
    boolean gridMode;
    boolean photoMode;
    Vector<File> history = new Vector<File>();
    int pageIndex;
    static boolean multiColumn;
    static File pendingDir;
    boolean selectMode;
    boolean notifyLoadError;
    boolean dirsAdded;
    int lastFileCount;
    boolean appsLoaded;
    int retryCount;
    boolean retryExhausted;
    String deviceIp;
    /**
     * Asks whether to save selectedFile, so onItemLongClick must set it first; the dialog can only
     * be closed through its two buttons, whose listeners receive this activity.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.tips).setMessage(String.format("%s %s?", getString(R.string.save_file), selectedFile.getName()))
                .setCancelable(false).setPositiveButton(R.string.yes, new CopyFileConfirmListener(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    List<File> fileList = new CopyOnWriteArrayList<File>();
    CacheManager cacheManager = new CacheManager();

    /**
     * Puts all six tab labels in the unselected look, normal size at 60% opacity; the caller then
     * enlarges and fully shows the chosen tab, as onCreate does for the directory tab.
     */
    final void resetSelection() {
        directoryView.setTextSize(getResources().getDimension(R.dimen.file_text_size));
        photoView.setTextSize(getResources().getDimension(R.dimen.file_text_size));
        musicView.setTextSize(getResources().getDimension(R.dimen.file_text_size));
        videoView.setTextSize(getResources().getDimension(R.dimen.file_text_size));
        documentView.setTextSize(getResources().getDimension(R.dimen.file_text_size));
        toolsView.setTextSize(getResources().getDimension(R.dimen.file_text_size));
        directoryView.setAlpha(0.6f);
        photoView.setAlpha(0.6f);
        musicView.setAlpha(0.6f);
        videoView.setAlpha(0.6f);
        documentView.setAlpha(0.6f);
        toolsView.setAlpha(0.6f);

    }

    /**
     * Makes file the current directory and rebuilds entries from its children. In photo mode only
     * image files are kept; otherwise qualifying folders and files are kept behind one "#" row
     * leading back up. Example: listing /mnt/sdcard/DCIM adds /mnt/sdcard/DCIM/# and sets
     * parentDir to /mnt/sdcard.
     */
    final void listDirectory(File file) {
        // The adapter is invalidated before entries is cleared and is notified of the change only
        // after the rebuild.
        fileAdapter.notifyDataSetInvalidated();
        currentPath = file.getAbsolutePath();
        entries.clear();
        // At the root parentDir stays null, which makes the back key finish the screen instead of
        // going up.
        if (!rootPath.equalsIgnoreCase(currentPath)) {
            parentDir = file.getParentFile();
        } else {
            parentDir = null;
        }
        // listFiles returns null for an unreadable or non-directory path, and then entries stays
        // empty.
        File files[] = file.listFiles();
        if (files != null) {
            for (File f : files) {
                String fileName = f.getName();
                String mimeType = MimeTypeUtil.getMimeType(f.getAbsolutePath());
                if (photoMode) {
                    if (f.isFile() && mimeType.startsWith("image/")) {
                        entries.add(f);
                    }
                } else {
                    if (!firstEntry && !rootPath.equalsIgnoreCase(currentPath)) {
                        // "#" entry stands for the parent directory
                        File parentF = null;
                        String path = f.getParent();
                        // Only a File object is made here, no file on disk; it is tracked in
                        // tempFiles so finish can delete anything at that path.
                        parentF = new File(path + "/" + "#");
                        if (!parentF.exists()) {
                            parentF = new File(path + "/" + "#");
                        }
                        if (!tempFiles.contains(parentF)) {
                            tempFiles.add(parentF);
                        }
                        entries.add(parentF);
                    }
                    // A folder qualifies only when it lists at least one child and is not
                    // dot-prefixed, not com.-prefixed and not one of the excluded system names,
                    // compared without case; a file qualifies by the prefix of its MIME type.
                    if ((f.isDirectory() && f.listFiles() != null && f.listFiles().length > 0 && !fileName.startsWith(".")
                            && !fileName.equalsIgnoreCase("android") && !fileName.equalsIgnoreCase("lost.dir")
                            && !fileName.equalsIgnoreCase("asec") && !fileName.startsWith("com.")
                            && !fileName.equalsIgnoreCase("cache") && !fileName.equalsIgnoreCase("data"))
                            || (f.isFile() && (mimeType.startsWith("image/") || mimeType.startsWith("application/")
                                    || mimeType.startsWith("audio/") || mimeType.startsWith("video/") || mimeType
                                        .startsWith("text/")))) {
                        entries.add(f);
                    }
                    firstEntry = true;
                }
            }
            // The folder is listed again here: with 500 or more raw children sorting is skipped
            // and entries keep listFiles order, and a comparator failure likewise leaves them
            // unsorted.
            if(file.listFiles().length<500){
	            try {
	                FileComparator comparator = new FileComparator(this);
	                Collections.sort(entries, comparator);
	            } catch (Exception e) {
	            }
            }
            

        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Writes a CheckMounted command carrying the storage root, index and name separated by spaces,
     * ended by a blank line like the other commands here. Its bytes use the platform default
     * charset, and nothing is sent when no socket is set; a failed write is printed and dropped.
     */
    final void sendCheckMounted(int index, String name) {
        Socket socket = app.getSocket();
        if (socket != null) {
            try {
                String msg = "CheckMounted" + "\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath()
                        + " " + index + " " + name + "\r\n\r\n";
                socket.getOutputStream().write(msg.getBytes());
                app.getSocket().getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the device to start the given package with the STARTAPPEVNET command, refreshing the
     * socket field from the application first.
     */
    void launchApp(String packageName) {
        try {
            socket = app.getSocket();
            if (socket != null) {
                String msg = "STARTAPPEVNET" + "\r\n" + packageName + "\r\n\r\n";
                socket.getOutputStream().write(msg.getBytes());
                socket.getOutputStream().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an Openfile command naming the PathEncoder-encoded absolute path and its MIME type;
     * only IOException is caught here.
     */
    private void sendOpenFile(File file) {
        Socket socket = app.getSocket();
        if (socket != null) {
            try {
                String fileName = file.getAbsolutePath();
                String action = "Openfile";
                String msg = action + "\r\n" + "Open " + PathEncoder.encode(fileName) + " "
                        + MimeTypeUtil.getMimeType(fileName) + "\r\n\r\n";
                socket.getOutputStream().write(msg.getBytes());
                app.getSocket().getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a four-line body (encoded folder, encoded StorageConfig.basePath, clicked index,
     * encoded name list) split into 1024-character chunks, each headed by OpenImages, the chunk
     * number and the chunk count.
     */
    private void sendImageList(String path, List<String> photos, int clickedIndex) {
        Socket socket = app.getSocket();
        if (socket != null) {
            try {
                String msg = PathEncoder.encode(path) + "\r\n" + PathEncoder.encode(StorageConfig.basePath) + "\r\n"
                        + clickedIndex + "\r\n" + PathEncoder.encode(photos.toString()) + "\r\n\r\n";
                LogUtil.info("传输数据大小：" + msg.length() + " - "+msg.getBytes().length);
                // Sent in chunks of 1024 characters
                int chunkCount = (msg.length() + 1023) / 1024;
                for (int i = 0; i < chunkCount; i++) {
                    String sendStr = "";
                    // Only the non-final chunks get an extra blank line appended; the final one
                    // ends with the body's own terminator.
                    if (i == chunkCount - 1) {
                        sendStr = "OpenImages" + "\r\n" + i + "\r\n" + chunkCount + "\r\n"
                                + msg.substring(i * 1024, msg.length());
                        LogUtil.debug(i * 1024 + " -----> " + msg.length());
                        socket.getOutputStream().write(sendStr.getBytes());
                        socket.getOutputStream().flush();
                    } else {
                        sendStr = "OpenImages" + "\r\n" + i + "\r\n" + chunkCount + "\r\n"
                                + msg.substring(i * 1024, i * 1024 + 1024) + "\r\n\r\n";
                        LogUtil.debug(i * 1024 + " -----> " + (i * 1024 + 1023));
                        socket.getOutputStream().write(sendStr.getBytes());
                        socket.getOutputStream().flush();
                    }
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Same framing as sendOpenFile but with the Savefile action and the Save verb; any exception
     * is printed and dropped.
     */
    final void sendSaveFile(File file) {
        Socket socket = app.getSocket();
        if (socket != null) {
            try {
                String fileName = file.getAbsolutePath();
                String action = "Savefile";
                String msg = action + "\r\n" + "Save " + PathEncoder.encode(fileName) + " "
                        + MimeTypeUtil.getMimeType(fileName) + "\r\n\r\n";
                socket.getOutputStream().write(msg.getBytes());
                app.getSocket().getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paths of the "#" parent rows, kept without duplicates so finish can delete them.
     */
    private List<File> tempFiles = new ArrayList<File>();

    /**
     * Picks a camera folder: /storage/sdcard1/DCIM/Camera when it exists as a directory of
     * positive length, else external_sd/DCIM/Camera under the storage root under the same test,
     * else DCIM/Camera under the storage root. The chosen path is lowercased and sent to this
     * package's cache service as the dir extra.
     */
    private void startCacheService() {
        String dir = "/storage/sdcard1/DCIM/Camera";
        File f = new File(dir);
        if (!f.exists() || !f.isDirectory() || f.length() <= 0) {
            f = new File(Environment.getExternalStorageDirectory().toString() + "/external_sd/DCIM/Camera");
            if (f.exists() && f.isDirectory() && f.length() > 0) {
                dir = Environment.getExternalStorageDirectory().toString() + "/external_sd/DCIM/Camera";
            } else {
                dir = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
            }
        }
        Intent intent = new Intent("com.belnenex.businessclient.intent.CACHE_480X320");
        intent.setPackage(getPackageName());
        intent.putExtra("dir", dir.toLowerCase());
        startService(intent);

    }

    /**
     * Also limits depth: splitting on / yields a leading empty part, so /mnt/sdcard/a/b/c gives 6
     * parts and passes, while /mnt/sdcard/a/b/c/d gives 7 and is rejected.
     */
    static boolean isVisibleDir(File file) {
        String name = file.getName();
        return !name.startsWith(".") && !name.equalsIgnoreCase("cache") && !name.startsWith("com.")
                && !file.isHidden() && !hiddenPaths.contains(file.getPath().toLowerCase())
                && file.getAbsolutePath().split("/").length <= 6;
    }

    /**
     * Reads the SSID of the current Wi-Fi connection from WifiManager.
     */
    final String getWifiSsid() {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getSSID();
    }

    static boolean isVisibleFile(File file) {
        String fileName = file.getName();
        return !fileName.startsWith(".") && !file.isHidden()
                && !MimeTypeUtil.getMimeType(file.getAbsolutePath()).startsWith("*/*");
    }

    /**
     * App list from the device, filled by readHandshake or from the saved copy by tryAutoConnect,
     * and shown through appAdapter.
     */
    AppsInfoCache appsInfo = new AppsInfoCache();
    GridView appGridView;
    ProgressBar appLoadingView;
    ToolsGridAdapter appAdapter;
    TextView toolsView;
    String deviceName;
    /**
     * Refreshed from app.getSocket() by several methods before use; the application object holds
     * the connection.
     */
    private Socket socket;
    IHttpServer httpServer;
    boolean navigating;

    FileAdapter fileAdapter;

    int mediaType;

    /**
     * Adds seven fixed folder names under the external storage root to the static set checked by
     * isVisibleDir.
     */
    private void initHiddenPaths() {
        String path = Environment.getExternalStorageDirectory().getPath();
        hiddenPaths.add(path + "/lost.dir");
        hiddenPaths.add(path + "/android");
        hiddenPaths.add(path + "/brut.googlemaps");
        hiddenPaths.add(path + "/navione");
        hiddenPaths.add(path + "/picstore");
        hiddenPaths.add(path + "/tencent");
        hiddenPaths.add(path + "/qzone");
    }

    /**
     * Message code posted in onCreate when tryAutoConnect reuses the saved app list.
     */
    private final int msgConnected = 8;
    private final int msgSearch = 9;
    private final int msgResult = 10;
    /**
     * Receives the numbered messages posted from this class: 0, 2 after a directory change, 6 when
     * back leaves a category and 8 on a cached connection.
     */
    final Handler mainHandler = new MainHandler(this);
    String pendingUrl;
    /**
     * Decodes image bytes into a Bitmap; an empty array gives null, data must not be null, and
     * BitmapFactory also returns null for bytes it cannot decode.
     */
    Bitmap decodeIcon(byte[] data) {
        if (data.length != 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            return null;
        }
    }

    /**
     * Reads the app list sent by the device into readBuffer. It succeeds only if appsInfo accepts
     * the length, in which case the data and the peer IP are cached for tryAutoConnect.
     */
    boolean readHandshake(Socket server) {
        boolean success = true;
            // Marks the touch handler busy for the whole read; both exits below clear the flag
            // again.
            RemoteTouchHandler.busy = true;
            byte[] buf = new byte[4096];
            int length = 0;
            socket = app.getSocket();
            // readBuffer is reused across handshakes, so it and the previous app list are cleared
            // first.
            readBuffer.reset();
            appsInfo.apps.clear();
            // Read until the length given at the start of the data has arrived
            try {
                do {
                    length = server.getInputStream().read(buf);
                    if (length == -1) {
                        break;
                    }
                    readBuffer.write(buf, 0, length);
                } while (readBuffer.toByteArray().length < AppsInfoCache.readInt(readBuffer.toByteArray(), 0));
            } catch (Exception e) {
                e.printStackTrace();
                RemoteTouchHandler.busy = false;
                return false;
            }

            // Only a length-valid payload is parsed and saved, together with the peer address of
            // the application's socket, which tryAutoConnect later compares against.
            if (appsInfo.isLengthValid(readBuffer.toByteArray())) {
                appsInfo.parseApps(readBuffer.toByteArray());
                appsInfo.writeDataFile(readBuffer.toByteArray());
                appsInfo.writeIpFile(socket.getInetAddress().getHostAddress().getBytes());
            } else {
                success = false;
            }

            RemoteTouchHandler.busy = false;
        return success;
    }

    private ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
    /**
     * 连接设备
     */
    final void connectSocket() {
        // The connect thread gets the current socket, which may be null; the toast shows only if
        // creating or starting the thread itself throws.
        socket = app.getSocket();
        try {
            new ConnectThread(this, socket).start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, this.getText(R.string.network_unavailable), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens the device finder under request code 10, handled in onActivityResult, and records the
     * current directory as the last file.
     */
    void openFindDevice() {
        Intent intent = new Intent(this, FindDeviceActivity.class);
        intent.putExtra("isResancontrol", true);
        intent.setAction("com.zalletia.IP_VIEW");
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        app.setLastFile(new File(currentPath));
    }

    /**
     * Tells the box the phone's storage root and the web server's port (the "auth" command).
     */
    void sendAuth(int port, String password) {
        app.write("auth" + "\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + " " + port + " "
                + password + "\r\n\r\n");
    }

    /**
     * After a failed connect: drops the link and opens the device list (message 0).
     */
    void resetConnection() {
        app.disconnect();
        mainHandler.sendEmptyMessage(0);
    }

    /**
     * Opens the Wi-Fi auto-connect screen under request code 11, handled in onActivityResult.
     */
    void startAutoConnect() {
        startActivityForResult(new Intent(this, AutoConnectWifiActivity.class), 11);
    }

    /**
     * Discards whatever the device still sends, reading with a 500 ms timeout until the stream
     * ends or any IOException occurs, including the timeout after half a second of silence. The
     * timeout stays set on the socket afterwards.
     */
    void drainSocket() {
        if (app.getSocket() != null) {
            byte[] buf = new byte[1024];
            while (true) {
                try {
                	         app.getSocket().setSoTimeout(500);// 接收方法500ms超时
                             int recvLen = app.getSocket().getInputStream().read(buf);
                             if (recvLen == -1) {
                                 break;
                             }
                } catch (IOException e) {
                    break;
                }
            }
        }
    }

    /**
     * Binding to the web server, made in onCreate and undone in finish or onDestroy.
     */
    private final ServiceConnection connection = new DeviceServiceConnection(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 is the device finder and 11 is the Wi-Fi auto-connect. resultCode 1 from
        // auto-connect opens the finder, RESULT_OK from either connects with the returned
        // data, and cancelling the finder with no socket closes this screen.
        if (resultCode == 1 && requestCode == 11) {
            openFindDevice();// 自动连接
        } else if (resultCode == RESULT_OK && (requestCode == 10 || requestCode == 11)) {
            // The returned Intent is handed to a background task that makes the connection.
            new ConnectDeviceTask2(this).execute(new Intent[] { data });
        } else if (resultCode == RESULT_CANCELED && requestCode == 10 && app.getSocket() == null) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one level while a parent exists and finishes the screen at the root; any
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && parentDir != null) {
            fileAdapter.notifyDataSetInvalidated();
            entries.clear();
            // Leaving grid view restores two columns and state 1.
            if (fileGrid.getVisibility() == View.VISIBLE) {
                state = 1;
                fileGrid.setNumColumns(2);
                gridMode = false;
            }

            // From the top of a category the entries are cleared and tabType reverts to 2, and the
            // handler's message 6 takes over from listDirectory.
            if (navigable) {
                fileAdapter.notifyDataSetInvalidated();
                entries.clear();
                tabType = 2;
                parentDir = null;
                mainHandler.sendEmptyMessage(6);

            } else {
                firstEntry = false;
                listDirectory(parentDir);
            }
            // Message 2 follows both branches, as it does after a folder click in onItemClick.
            mainHandler.sendEmptyMessage(2);
            navigating = false;
        } else if (parentDir == null && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same steps as openFindDevice.
            case R.id.rescancontrol:
                Intent intent = new Intent(this, FindDeviceActivity.class);
                intent.putExtra("isResancontrol", true);
                intent.setAction("com.zalletia.IP_VIEW");
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                app.setLastFile(new File(currentPath));
                break;
            case R.id.ewifi:
                startAutoConnect();
                break;
            case R.id.upload:
                Intent it = new Intent(this, UploadActivity.class);
                // The web server port is passed as a string extra.
                it.putExtra("port", String.valueOf(app.getWebPort()));
                startActivity(it);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (loadingDialog != null)
            loadingDialog.cancel();
        StatsAgent.onPause(this);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The other_stuff group is shown when bit 1 of the hex value after sn=0x is set: sn=0x6
        // gives (6 >> 1) & 1 = 1 and shows it, sn=0x5 gives 0 and hides it. With no device info or
        // no match the group keeps its current visibility.
        String sn = app.getDeviceInfo();
        if (!TextUtils.isEmpty(sn)) {
            Pattern pattern = Pattern.compile("sn=0x(\\w+)");
            Matcher matcher = pattern.matcher(sn);
            if (matcher.find()) {
                // A match that is not valid hex or exceeds the int range makes Integer.valueOf
                // throw NumberFormatException.
                int eStore = Integer.valueOf(matcher.group(1), 16);
                if (((eStore >> 1) & 0x1) == 1) {
                    menu.setGroupVisible(R.id.other_stuff, true);
                } else {
                    menu.setGroupVisible(R.id.other_stuff, false);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Each resume runs StopScreenCaptureRunnable on a fresh thread.
        Thread thread = new Thread(new StopScreenCaptureRunnable(this));
        thread.start();
        StatsAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll that has come to rest updates listPosition.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            listPosition = fileListView.getFirstVisiblePosition();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        // The key-mouse and mirror-TV buttons just close this screen; the others open their
        // screens and record the current directory as the last file.
        switch (view.getId()) {
            case R.id.layout_key_mouse:
                finish();
                break;
            case R.id.layout_air_mouse:
                startActivity(new Intent(this, AirMouseActivity.class));
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                app.setLastFile(new File(currentPath));
                break;
            case R.id.layout_mirror_tv:
                finish();
                break;
            case R.id.layout_emylive:
                if (android.os.Build.VERSION.SDK_INT > 8) {
                    startActivity(new Intent(this, EMyLiveActivity9.class));
                } else {
                    startActivity(new Intent(this, EMyLiveActivity9.class));
                }
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                app.setLastFile(new File(currentPath));
                break;
            case R.id.layout_escreen:
                DisplayMetrics dm = new DisplayMetrics();
                
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;
                int totalPixels=screenHeight*screenWidth;
                
                // 1280 * 720 = 921600 pixels: a 1080 x 1920 screen (2073600) sets the capture
                // flags, while a 480 x 800 screen (384000) leaves them as they are.
                if(totalPixels>=1280*720){
                	ScreenCapService.captureFlags=520516;
                }
                
                // Capture needs root: the service is started and the home screen brought up, with
                // any failure swallowed; without root a warning dialog is shown instead.
                if (RootUtil.isRooted()) {
                    try {
                        Intent service = new Intent(this, ScreenCapService.class);
                        startService(service);

                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
                        app.setLastFile(new File(currentPath));
                    } catch (Exception e) {
                    }
                } else {
                    showNoRootDialog();
                }
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
    	// Above API 9 the thread policy permits everything, so the socket writes made from click
    	// handlers here can run on the main thread without NetworkOnMainThreadException.
    	if (android.os.Build.VERSION.SDK_INT > 9) { 
    		   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    		         StrictMode.setThreadPolicy(policy); 
    		}
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held from creation until finish(), or onDestroy() without it, releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wifi httpServer");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        state = 0;
        app = (ContextApp) getApplication();
        socket = app.getSocket();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        setContentView(R.layout.file);
        setFinishOnTouchOutside(true);
        // /mnt is the browsing root when it exists, otherwise the external storage root; rootPath
        // then decides where parentDir becomes null.
        rootDir = new File("/mnt");
        if (!rootDir.exists())
            rootDir = Environment.getExternalStorageDirectory();
        history.add(rootDir);
        initHiddenPaths();

        // Three worker threads; InitialDirResolver and StartupTask are queued on the pool below.
        executor = Executors.newFixedThreadPool(3);
        rootPath = rootDir.getPath();
        currentPath = rootPath;

        fileLayout = (LinearLayout) findViewById(R.id.ll_file);
        directoryView = (TextView) findViewById(R.id.tv_file_directory);
        photoView = (TextView) findViewById(R.id.tv_file_photo);
        musicView = (TextView) findViewById(R.id.tv_file_music);
        videoView = (TextView) findViewById(R.id.tv_file_video);
        documentView = (TextView) findViewById(R.id.tv_file_document);
        toolsView = (TextView) findViewById(R.id.tv_file_tools);
        fileListView = (ListView) findViewById(R.id.lv_file_list);
        fileGrid = (GridView) findViewById(R.id.gv_file_grid);
        fileAdapter = new FileAdapter(this);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(this);
        fileListView.setOnScrollListener(this);
        fileListView.setOnItemLongClickListener(this);
        fileGrid.setOnItemClickListener(this);
        fileGrid.setOnItemLongClickListener(this);
        resetSelection();
        directoryView.setTextSize(getResources().getDimension(R.dimen.file_text_size_selected));
        directoryView.setAlpha(1.0f);
        directoryView.setOnClickListener(new AppTabClickListener(this));
        photoView.setOnClickListener(new PhotoTabClickListener(this));
        musicView.setOnClickListener(new AudioTabClickListener(this));
        videoView.setOnClickListener(new VideoTabClickListener(this));
        toolsView.setOnClickListener(new ResetTabClickListener(this));
        documentView.setOnClickListener(new FilesTabClickListener(this));
        startCacheService();

        // The web server is both started and bound, so unbinding alone does not stop it.
        Intent intent = new Intent(this, WebServer.class);
        intent.setPackage(getPackageName());
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        executor.execute(new InitialDirResolver(this));
        executor.execute(new StartupTask(this));
        appGridView = (GridView) findViewById(R.id.gv_tools_grid);
        appLoadingView = (ProgressBar) findViewById(R.id.pb_tools_loading);
        appAdapter = new ToolsGridAdapter(this, appsInfo, this);
        appGridView.setAdapter(appAdapter);
        appGridView.setOnItemClickListener(new ToolsItemClickListener(this));
        // A saved app list for the same peer lets the screen skip the handshake and post
        // msgConnected; otherwise a connect thread is started.
        if (tryAutoConnect()) {
            mainHandler.sendEmptyMessage(msgConnected);
        } else {
            connectSocket();
        }
    }

    /**
     * Reuses the saved app list when the saved IP equals the host address of the application's
     * current socket and the saved data passes isLengthValid. Any exception, a null socket among
     * them, is printed and yields false.
     */
    boolean tryAutoConnect() {
        boolean autoConnectSuccessed = false;
        try {
            byte[] ipBytes = appsInfo.readIpFile();
            if (ipBytes != null) {
                String ip = new String(ipBytes);
                socket = app.getSocket();
                if (socket.getInetAddress().getHostAddress().equalsIgnoreCase(ip)) {
                    byte[] dataBytes = appsInfo.readDataFile();
                    if (dataBytes != null) {
                        if (appsInfo.isLengthValid(dataBytes)) {
                            appsInfo.parseApps(dataBytes);
                            autoConnectSuccessed = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoConnectSuccessed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click in the grid switches it to three columns and state 2 before the item is handled.
        switch (parent.getId()) {
            case R.id.gv_file_grid:
                state = 2;
                gridMode = true;
                fileGrid.setNumColumns(3);
                break;
        }

        File file = entries.get(position);
        // The "#" row goes up to parentDir.
        if (file.getName().equals("#")) {
            firstEntry = false;
            listDirectory(parentDir);
        } else if (file.isDirectory()) {
            firstEntry = false;
            listDirectory(file);
            // Entering a folder also asks the cache service to process it, passing the path
            // without lowercasing it.
            Intent intent = new Intent("com.belnenex.businessclient.intent.CACHE_480X320");
            intent.setPackage(getPackageName());
            intent.putExtra("dir", file.getAbsolutePath());
            startService(intent);
            mainHandler.sendEmptyMessage(2);
        } else {
            app.setLastFile(file);
            String filepath = file.getAbsolutePath();
            String mimeType = MimeTypeUtil.getMimeType(filepath);
            // Everything but images is opened on the device with Openfile; images are sent as a
            // list below.
            if (!mimeType.contains("image")) {
            	
                sendOpenFile(file);
            }

            if (!mimeType.contains("video") && !mimeType.contains("audio")) {
                if (mimeType.contains("image")) {
                    List<String> photos = new ArrayList<String>();
                    // All entries share one parent folder, so the first one gives the folder path;
                    // the name list includes any "#" row, keeping it aligned with the clicked
                    // position.
                    File dir = entries.get(0);
                    String path = dir.getParent();
                    for (File f : entries) {
                        photos.add(f.getName());
                    }
                    sendImageList(path, photos, position);
                    if (tabType == 2) {
                        selectedFiles = entries;
                    }

                }
                // Both branches end by finishing this screen, so every file click closes it.
                finish();
            } else {
                if (tabType == 3) {
                    selectedFiles = entries;
                }
                finish();

            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press so no normal click follows.
        selectedFile = entries.get(position);
        showSaveDialog();
        return true;
    }

    /**
     * Non-cancelable warning shown when screen capture is chosen without root; its buttons'
     * listeners receive this activity.
     */
    private void showNoRootDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dialog_warning).setTitle(R.string.tips).setMessage(R.string.no_root_tip).setCancelable(false)
				.setPositiveButton(R.string.yes, new NoRootConfirmListener(this))
				.setNegativeButton(R.string.cancel, new DialogCancelListener(this));

    	AlertDialog dialog = builder.create();
    	dialog.show();
    }

    @Override
    public void finish() {
        // Deletes anything at the "#" placeholder paths collected by listDirectory.
        for (int i = 0; i < tempFiles.size(); i++) {
            tempFiles.get(i).delete();
        }
        state = 10;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        cacheManager.stop();
        // shutdown refuses new tasks; tasks already queued still run.
        executor.shutdown();
        try {
            // Releasing a wake lock that is not held throws, and the catch absorbs that.
            wakeLock.release();
        } catch (Exception ignored) {
        }

        Intent it = new Intent("com.zalletia.intent.WEBSERVER");
        it.setPackage(getPackageName());

        // Unbinding when not bound throws IllegalArgumentException, which is ignored.
        try {
            unbindService(connection);
        } catch (Exception ignored) {
        }
        stopService(it);
        super.finish();
    }

    /**
     * A screen destroyed without finish(), as on rotation, lets go of its wake lock and its
     * binding here; after finish() both are already released.
     */
    @Override
    protected void onDestroy() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            unbindService(connection);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

}

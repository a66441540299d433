/*
 * Carries out the numbered requests that the tab listeners, the connect task and the activity post
 * to mainHandler. Messages 2, 4 and 5 replace fileAdapter and choose which of the list, file grid
 * and tools grid is visible. Message 6 filters fileList into entries for the current tabType.
 * Messages 8 to 11 drive the tools grid and its load retries. Messages 0 and 7 close
 * loadingDialog, and message 1 sends the auth with the web port. Any number without a case, such
 * as 3, does nothing.
 */
package com.belnenex.businessclient;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belnenex.clientpro.R;

import java.io.File;

class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity act) {
        activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // After the loading dialog closes, the device picker opens with request code 10. The
            // exception is a "9300" model with a remembered last file, which refreshes the file
            // list instead.
            case 0:
                if(activity.loadingDialog != null && !activity.isFinishing()) {
                    activity.loadingDialog.dismiss();
                }
                if(Build.MODEL != null && Build.MODEL.contains("9300")) {
                    if(activity.app.getLastFile() == null) {
                        activity.startActivityForResult(new Intent(activity, FindDeviceActivity.class), 10);
                    } else {
                        sendEmptyMessage(2);
                    }
                } else {
                    activity.startActivityForResult(new Intent(activity, FindDeviceActivity.class), 10);
                }
                break;
            case 1:
                // 8000 is the fallback when getPort throws; a null httpServer also ends in the
                // catch, so it too gives 8000.
                int port = 8000;
                try {
                    port = activity.httpServer.getPort();
                } catch(Exception ex) {
                    port = 8000;
                }
                if(activity.app != null) {
                    activity.sendAuth(port, "onelong");
                }
                break;
            case 2:
                // The old adapter is invalidated first, so views still bound to it drop its data
                // before the new FileAdapter takes over.
                activity.fileAdapter.notifyDataSetInvalidated();
                activity.fileAdapter = new FileAdapter(activity);
                activity.fileListView.setAdapter(activity.fileAdapter);
                activity.fileAdapter.notifyDataSetChanged();
                break;
            // Shows the file grid alone with a new adapter; the photo tab sends this and sets the
            // grid to two columns.
            case 4:
                activity.fileAdapter.notifyDataSetInvalidated();
                activity.fileAdapter = new FileAdapter(activity);
                activity.fileListView.setVisibility(View.GONE);
                activity.fileGrid.setVisibility(View.VISIBLE);
                activity.appGridView.setVisibility(View.GONE);
                activity.fileGrid.setAdapter(activity.fileAdapter);
                break;
            // Shows the list view alone with a new adapter. The audio, video and documents tabs
            // send this before message 2, which builds yet another adapter.
            case 5:
                activity.fileAdapter.notifyDataSetInvalidated();
                activity.fileAdapter = new FileAdapter(activity);
                activity.fileListView.setVisibility(View.VISIBLE);
                activity.fileGrid.setVisibility(View.GONE);
                activity.appGridView.setVisibility(View.GONE);
                activity.fileListView.setAdapter(activity.fileAdapter);
                break;
            // Rebuilds entries from fileList according to tabType: 3 keeps audio, 4 video, 2
            // image folders, 5 documents. An empty fileList leaves entries cleared and stops
            // rescanning.
            case 6:
                activity.fileAdapter.notifyDataSetInvalidated();
                activity.entries.clear();
                if(activity.fileList.size() <= 0)
                    break;
                // A tabType with no branch below, such as 1, adds nothing, so entries stay empty.
                for(File f : activity.fileList) {
                    if(activity.tabType == 3) {
                        String path = f.getAbsolutePath();
                        String mime = MimeTypeUtil.getMimeType(path);
                        if(mime.startsWith("audio/")) {
                            activity.entries.add(f);
                        }
                    } else if(activity.tabType == 4) {
                        String path = f.getAbsolutePath();
                        String mime = MimeTypeUtil.getMimeType(path);
                        if(mime.startsWith("video/")) {
                            activity.entries.add(f);
                        }
                    } else if(activity.tabType == 2) {
                        String path = f.getAbsolutePath();
                        String mime = MimeTypeUtil.getMimeType(path);
                        if(mime.startsWith("image/")) {
                            // For the first image seen while dirsAdded is false, each of the first
                            // two defaultDirs that exists as a directory is added once, ahead of
                            // the image folders. The flag then stays set until the photo tab
                            // clears it.
                            if (!activity.dirsAdded) {
                                File dir;
                                for (int i = 0; i < 2; i++) {
                                    if ((dir = new File(MainActivity.defaultDirs[i])).exists() && dir.isDirectory() && !activity.entries.contains(dir)) {
                                        activity.entries.add(dir);
                                    }
                                }
                                activity.dirsAdded = true;
                            }
                            // Image tab entries are folders: each image adds its parent directory
                            // once, so /a/b/1.jpg and /a/b/2.jpg give the single entry /a/b.
                            File parent = new File(f.getParent());
                            if (parent.isDirectory() && parent.exists() && !activity.entries.contains(parent)) {
                                activity.entries.add(parent);
                            }
                        }
                    } else if(activity.tabType == 5) {
                        String fileName = f.getName();
                        // A .txt file counts only if its name contains neither "log" nor "crash",
                        // so notes.txt is kept and changelog.txt is not. The PDF and office
                        // extensions always count. Matching is case-sensitive, so A.PDF is
                        // skipped.
                        if(((!fileName.contains("log") && !fileName.contains("crash")) && fileName.endsWith(".txt")) || fileName.endsWith(".pdf") || fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                            activity.entries.add(f);
                        }
                    }
                }
                activity.fileAdapter.notifyDataSetChanged();
                // Rescan later while the file list is still changing
                if(activity.lastFileCount != activity.fileList.size()) {
                    // Example: the tab click recorded 40 files and fileList now holds 55, so 55 is
                    // stored and another pass runs in 3 s. Passes stop once a pass finds the count
                    // it stored.
                    activity.lastFileCount = activity.fileList.size();
                    this.sendEmptyMessageDelayed(6, 3000L);
                }
                break;
            case 7:
                if(activity.loadingDialog != null && !activity.isFinishing()) {
                    activity.loadingDialog.dismiss();
                }
                break;
            case 8:
                // Resets retryCount, so a later failed load starts counting again from zero.
                activity.appsLoaded = true;
                activity.appLoadingView.setVisibility(View.GONE);
                activity.retryCount = 0;
                activity.appAdapter.notifyDataSetChanged();
                break;
            case 9:
                // Each failed load raises retryCount. Counts 1 to 5 reconnect. The sixth sets
                // retryExhausted and shows the error toast (message 11) only while the tools tab
                // has set notifyLoadError.
                activity.retryCount++;
                if(activity.retryCount > 5) {
                    if(activity.notifyLoadError) {
                        this.sendEmptyMessage(11);
                    }
                    activity.retryExhausted = true;
                    break;
                } else {
                    activity.connectSocket();
                }
                break;
            case 10:
                // Unlike 2, 4 and 5, this keeps the existing appAdapter instead of building a new
                // one.
                activity.appAdapter.notifyDataSetInvalidated();
                activity.fileListView.setVisibility(View.GONE);
                activity.fileGrid.setVisibility(View.GONE);
                activity.appGridView.setVisibility(View.VISIBLE);
                activity.appGridView.setAdapter(activity.appAdapter);
                break;
            case 11:
                // Hides the loading indicator and shows the app load error as a long toast centred
                // on screen.
                activity.appLoadingView.setVisibility(View.GONE);
                String toastText = activity.getResources().getString(R.string.apps_load_error);
                Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                break;
        }
    }
}

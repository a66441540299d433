/*
 * Connects to a device in the background, using an Intent that carries deviceIp, deviceName,
 * devicePort and speakerPort, and shows a progress dialog meanwhile. doConnect closes any old
 * socket, tries up to four times to open a new one, and records the outcome in the "sp_config"
 * preferences. onConnectResult then takes one of two paths: it resets the connection and shows an
 * error toast, or it triggers mainHandler messages 1 and 7 and connectSocket. activity.deviceName
 * and activity.deviceIp are written from the worker thread.
 */
package com.belnenex.businessclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belnenex.clientpro.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class ConnectDeviceTask2 extends AsyncTask {
    final MainActivity activity;
    private ProgressDialog progressDialog;
    private boolean connected;

    ConnectDeviceTask2(MainActivity act) {
        activity = act;
    }

    /**
     * Returns 1 when an attempt succeeded and its socket was handed to activity.app, otherwise 0.
     * Missing extras default to port 2012 and speaker port 25123. Each attempt waits one second,
     * then connects with a one-second timeout. A thrown exception is logged and the next attempt
     * follows.
     */
    protected Integer doConnect(Intent... params) {
        int devicePort = params[0].getIntExtra("devicePort", 2012);
        activity.deviceName = params[0].getStringExtra("deviceName");
        activity.deviceIp = params[0].getStringExtra("deviceIp");
        int speakerPort = params[0].getIntExtra("speakerPort", 25123);
        SharedPreferences.Editor editor = activity.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
        // device_config is cleared before any attempt, so the stored device counts as unconfigured
        // until a connection succeeds.
        editor.putBoolean("device_config", false).commit();
        connected = false;
        Socket socket = activity.app.getSocket();
        // The old socket's output stream, input stream and the socket itself are closed
        // separately, each ignoring its own error, so one failure does not skip the other closes.
        if(socket != null) {
            try {
                socket.getOutputStream().close();
            } catch(Exception ex) { }
            try {
                socket.getInputStream().close();
            } catch(Exception ex) { }
            try {
                socket.close();
            } catch(Exception ex) { }
        }
        for(int i = 0; i <= 3 && !isCancelled(); i++) {
            try {
                // With an empty deviceIp every iteration skips without sleeping, so the loop ends
                // at once and the task returns 0.
                if(TextUtils.isEmpty(activity.deviceIp)) {
                    continue;
                }
                Thread.sleep(1000L);
                Socket ss = new Socket();
                ss.connect(new InetSocketAddress(InetAddress.getByName(activity.deviceIp), devicePort), 1000);
                // Reads on the new socket block for at most 500 ms.
                ss.setSoTimeout(500);
                activity.app.setConnection(ss, activity.deviceIp, activity.deviceName, devicePort);
                activity.app.setSpeakerPort(speakerPort);
                if(activity.httpServer != null) {
                    try {
                        // Wait up to two seconds for the server to report its port
                        long now = System.currentTimeMillis();
                        int port = activity.httpServer.getPort();
                        // The loop polls without sleeping until the server reports a port above 0
                        // or two seconds have passed.
                        while(port <= 0) {
                            long curTime = System.currentTimeMillis();
                            if(curTime - now < 2000L) {
                                port = activity.httpServer.getPort();
                            } else {
                                break;
                            }
                        }
                    } catch(Exception ex) {
                        // This runs on the task's worker thread; a toast needs the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Connect Error:getport", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // A failing getPort call counts this attempt as failed and moves on to the
                        // next iteration.
                        continue;
                    }
                } else {
                    activity.app.disconnect();
                }
            } catch(Exception ex) {
                Log.e("ecloud", "the exception is:" + ex.getMessage());
                continue;
            }
            connected = true;
            break;
        }
        // On success, the device address, ports, device info, device_config true and the current
        // Wi-Fi SSID are each committed. On failure only device_config is reset to false.
        if(connected) {
            editor.putString("device_ip", activity.deviceIp).commit();
            editor.putString("device_name", activity.deviceName).commit();
            editor.putInt("device_port", devicePort).commit();
            editor.putInt("device_speaker_port", speakerPort).commit();
            editor.putString("device_sn", activity.app.getDeviceInfo()).commit();
            editor.putBoolean("device_config", true).commit();
            editor.putString("device_network_ssid", activity.getWifiSsid()).commit();
        } else {
            editor.putBoolean("device_config", false).commit();
        }
        return connected ? 1 : 0;
    }

    /**
     * Runs on the UI thread after doConnect. Result 0 resets the connection and shows a retry
     * toast. The progress dialog is dismissed in both cases.
     */
    protected void onConnectResult(Integer result) {
        if(result.intValue() == 0) {
            activity.resetConnection();
            Toast t = Toast.makeText(activity, activity.getResources().getString(R.string.connect_err_try_again),
                    Toast.LENGTH_SHORT);
            t.show();
        } else {
            Log.i("ecloud", "this is sucessful connected");
            // On success the connecting dialog below closes now. Message 1 tells the box the web
            // server's port, and message 7 closes activity.loadingDialog a second later. The tools
            // grid then asks this box for its apps.
            activity.mainHandler.sendEmptyMessage(1);
            activity.mainHandler.sendEmptyMessageDelayed(7, 1000L);
            activity.connectSocket();
        }
        progressDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The raw AsyncTask passes its parameters as an Object array, and this cast needs execute
        // to receive an array whose runtime type is Intent[].
        return doConnect((Intent[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        onConnectResult((Integer) object);
    }

    @Override
    protected void onPreExecute() {
        // Created and shown on the UI thread before doConnect starts, and dismissed in
        // onConnectResult whatever the result.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getResources().getString(R.string.connecting));
        progressDialog.setMessage(activity.getResources().getString(R.string.pleasewait));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        super.onPreExecute();
    }
}

/*
 * Connects to a chosen device off the UI thread and, on success, hands the socket to the app's
 * shared link. doInBackground reads the port, name, address and speaker port from the first Intent
 * and makes up to four connect attempts, sending auth on each socket that connects. It saves the
 * device to the sp_config preferences only when an attempt succeeds. onPostExecute then either
 * leaves the link waiting for AuthCallbackImpl or starts the heartbeat and opens the remote screen
 * at once. The progress dialog shown in onPreExecute is dismissed there, and FindDeviceActivity's
 * reusingSession flag is cleared after every run.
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

import com.belnenex.businessclient.tvremote.NewRemoteMainActivity;
import com.belnenex.clientpro.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class ConnectDeviceTask extends AsyncTask {

    final FindDeviceActivity activity;
    /**
     * socket, ip, deviceName and port are package-visible so that AuthCallbackImpl can finish the
     * connection with the same values.
     */
    Socket socket;
    String deviceName;
    String ip;
    private int speakerPort;
    int port;
    private boolean connected;
    private ProgressDialog dialog;
    /**
     * Decides in onConnectResult whether the link waits for AuthCallbackImpl or is started right
     * away.
     */
    private boolean needsAuth;

    ConnectDeviceTask(FindDeviceActivity findDeviceActivity) {

        super();
        deviceName = "";
        activity = findDeviceActivity;
    }



    /**
     * Runs on the worker thread; the fields it sets here are read later on the UI thread by
     * onConnectResult and by AuthCallbackImpl.
     */
    protected Integer doInBackground(Intent[] intents) {

        // Missing extras fall back to 2012 for the control port and 25123 for the speaker port,
        // while deviceName and ip become null.
        port = intents[0].getIntExtra("devicePort", 2012);
        deviceName = intents[0].getStringExtra("deviceName");
        ip = intents[0].getStringExtra("deviceIp");
        speakerPort = intents[0].getIntExtra("speakerPort", 25123);

        SharedPreferences sharedPreferences = activity.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The saved config is flagged invalid before any attempt, so it stays invalid unless a
        // connect below succeeds.
        editor.putBoolean("device_config", false).commit();

        connected = false;
        // Default for whether auth follows; a reused session replaces it after its socket
        // connects.
        needsAuth = activity.hasFeature();
        // j runs from 0 to 3, so there are at most four attempts; with an empty ip every pass is
        // skipped and the task returns 0. Cancelling stops the loop before the next attempt.
        for (int j = 0; j <= 3; j++) {
            if (isCancelled())
                break;

            if (!TextUtils.isEmpty(ip)) {
                try {
                    // A short pause comes before every attempt, including the first.
                    Thread.sleep(100L);
                    socket = new Socket();
                    InetSocketAddress socketAddress = new InetSocketAddress(
                            InetAddress.getByName(ip), port);

                    // The connect waits at most one second, and reads on the socket then time out
                    // after half a second.
                    socket.connect(socketAddress, 1000);
                    socket.setSoTimeout(500);
                    int sessionId = activity.appContext.nextSessionId();

                    activity.appContext.setSpeakerPort(speakerPort);
                    // When reusing a session, the link takes the new socket, and whether that
                    // session needed auth (checkAuth) replaces the value from hasFeature.
                    if (activity.reusingSession) {

                        activity.connection.setSocket(socket);
                        needsAuth = activity.connection.checkAuth();

                    }

                    // If sendAuth throws, the catch only logs the error and the next pass opens a
                    // fresh socket.
                    activity.sendAuth(socket, sessionId, "onelong");

                    // Success is recorded only after the auth message went out without an
                    // exception.
                    connected = true;
                    break;
                } catch (Exception e) {

                    Log.e("belnenex", "the exception is:" + e.getMessage());
                }
            }

        }
        // Each value is committed on its own, and device_config turns true only after the values
        // before it are written.
        if (connected) {
            editor.putString("device_ip", ip).commit();
            editor.putString("device_name", deviceName).commit();
            editor.putInt("device_port", port).commit();
            editor.putInt("device_speaker_port", speakerPort).commit();
            editor.putString("device_sn", activity.appContext.getDeviceInfo()).commit();
            editor.putBoolean("device_config", true).commit();
            editor.putString("device_network_ssid", activity.getCurrentSsid()).commit();
        } else {
            editor.putBoolean("device_config", false).commit();
        }


        // The boxed result goes to onPostExecute, which casts it back for onConnectResult.
        return connected ? 1 : 0;
    }

    /**
     * Runs on the UI thread with 1 after a connect and 0 after none.
     */
    protected void onConnectResult(Integer result) {

        if (result == 0) {
            Toast.makeText(activity, activity.getResources()
                    .getString(R.string.connect_err_try_again), Toast.LENGTH_SHORT)
                    .show();

        } else {
            Log.i("belnenex", "this is sucessful connected");


            // With auth, the app gets the link only after auth succeeds, in AuthCallbackImpl,
            // which then starts the heartbeat and opens the remote screen. Without auth all of
            // this happens now.
            if (needsAuth) {
                activity.connection.setSocket(socket);
                activity.connection.setAuthCallback(new AuthCallbackImpl(this));
                activity.connection.setDeviceName(deviceName);

            } else {
                activity.appContext.setConnection(socket, ip, deviceName, port);
                activity.connection.setSocket(socket);
                activity.connection.start();
                Intent intent = new Intent(activity, NewRemoteMainActivity.class);
                activity.startActivity(intent);
            }
        }


        // Cleared on both outcomes, so the next run takes needsAuth from hasFeature unless the
        // activity sets this flag again.
        activity.reusingSession = false;
        dialog.dismiss();
        super.onPostExecute(result);
    }



    /**
     * Bridges AsyncTask's raw Object varargs to the Intent[] overload above.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return doInBackground((Intent[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onConnectResult((Integer) result);
    }

    @Override

    protected void onPreExecute() {

       dialog = new ProgressDialog(activity);

       dialog.setTitle(activity.getResources().getString(R.string.connecting));
       dialog.setMessage(activity.getResources().getString(R.string.pleasewait));

       // The dialog is cancelable, so the user can dismiss it with back; nothing here ties that to
       // cancelling the task.
       dialog.setCancelable(true);



        dialog.setIndeterminate(true);
       dialog.show();

        super.onPreExecute();
    }
}

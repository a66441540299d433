package com.belnenex.businessclient;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import com.belnenex.clientpro.R;

/**
 * Shows where the phone's web server is reached: the phone's Wi-Fi address and the "port" extra.
 */
public class UploadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload);
        setTitle(R.string.upload_title);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The address is held low byte first.
        int addr = wifiManager.getConnectionInfo().getIpAddress();
        String ip = (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "."
                + ((addr >> 24) & 0xFF);
        TextView address = (TextView) findViewById(R.id.tv_upload_address);
        address.setText(getString(R.string.upload_address, ip, getIntent().getStringExtra("port")));
    }
}

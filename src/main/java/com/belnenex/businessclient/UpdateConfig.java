package com.belnenex.businessclient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * res/raw/update: "url=" the update check's address and "ssid_filter=" the colon-separated parts
 * of the box hotspots' SSIDs that the device list shows.
 */
class UpdateConfig {

    private final Properties values = new Properties();

    static UpdateConfig fromStream(InputStream in) throws IOException {
        UpdateConfig cfg = new UpdateConfig();
        cfg.values.load(in);
        return cfg;
    }

    String getUrl() {
        return values.getProperty("url");
    }

    String getSsidFilter() {
        return values.getProperty("ssid_filter");
    }
}

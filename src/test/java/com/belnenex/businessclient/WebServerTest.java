package com.belnenex.businessclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.belnenex.clientpro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<WebServer> controller;
    private IHttpServer server;

    /** Starts and binds the web server as the screens do, through its binder interface. */
    @Before
    public void bindServer() throws Exception {
        Intent intent = new Intent("com.belnenex.businessclient.intent.WEBSERVER");
        controller = Robolectric.buildService(WebServer.class, intent).create().startCommand(0, 1);
        server = IHttpServerStub.asInterface(controller.get().onBind(intent));
    }

    @After
    public void stopServer() {
        controller.destroy();
    }

    @Test
    public void servesAFileByteForByteAndAnswersAMissingOneWithAnError() throws Exception {
        assertTrue(server.isRunning());
        int port = server.getPort();
        assertTrue(port > 0);

        byte[] content = new byte[70000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File file = new File(folder.newFolder("my photos"), "a b+c.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        HttpURLConnection found = get(port, file.getAbsolutePath());
        assertEquals(200, found.getResponseCode());
        assertEquals("image/jpeg", found.getContentType());
        assertArrayEquals(content, readAll(found.getInputStream()));

        HttpURLConnection missing = get(port, file.getAbsolutePath() + ".gone");
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void uploadScreenShowsTheWifiAddressWithTheServersPort() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        Intent intent = new Intent(context, UploadActivity.class);
        intent.putExtra("port", String.valueOf(server.getPort()));
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();

        String shown = ((TextView) activity.findViewById(R.id.tv_upload_address)).getText().toString();
        assertTrue(shown, shown.contains("http://127.0.0.1:" + server.getPort() + "/"));
    }

    private static HttpURLConnection get(int port, String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + PathEncoder.encode(path))
                .openConnection();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}

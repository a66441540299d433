/*
 * Stand-in for the update server (not reachable here). It listens on loopback only and answers
 * UpdateChecker's POST form from a small catalogue that whoever starts it fills: status OK with
 * need_update and the new version's fields when it holds a higher version code for the posted
 * package and app key, OK without an update when it does not, and ERROR with error_msg for a
 * package and key it does not know. It serves each version's file, byte for byte, at the app_url
 * it names, and prints each request it takes.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServerStandIn {

    private static final class Release {
        String packageName;
        String appKey;
        int versionCode;
        String versionName;
        String notes;
        boolean force;
        String time;
        byte[] file;
    }

    /** Releases by package and app key. */
    private final Map<String, Release> catalogue = new ConcurrentHashMap<String, Release>();
    private final HttpServer server;

    /** Starts the server on 127.0.0.1 on a free port. */
    public UpdateServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/update", this::answer);
        server.createContext("/files/", this::serve);
        server.start();
    }

    /** Where UpdateChecker posts its request. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update";
    }

    /** Holds a release of packageName for appKey; the one held before for them is replaced. */
    public void add(String packageName, String appKey, int versionCode, String versionName, String notes,
            boolean force, String time, byte[] file) {
        Release r = new Release();
        r.packageName = packageName;
        r.appKey = appKey;
        r.versionCode = versionCode;
        r.versionName = versionName;
        r.notes = notes;
        r.force = force;
        r.time = time;
        r.file = file;
        catalogue.put(packageName + "\n" + appKey, r);
    }

    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        System.out.println("[update server] received: " + form);
        String packageName = form.get("name_package_name");
        Release r = catalogue.get(packageName + "\n" + form.get("name_app_key"));
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        if (r == null) {
            json.put("status", "ERROR");
            json.put("error_msg", "Unknown app: " + packageName);
        } else {
            boolean needUpdate = r.versionCode > Integer.parseInt(form.get("name_version_code"));
            json.put("status", "OK");
            json.put("need_update", needUpdate);
            if (needUpdate) {
                json.put("app_key", r.appKey);
                json.put("package_name", r.packageName);
                json.put("version_code", String.valueOf(r.versionCode));
                json.put("version_name", r.versionName);
                json.put("update_info", r.notes);
                json.put("force_update", r.force);
                json.put("app_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/"
                        + r.packageName + "/" + r.appKey + "/" + r.versionCode + ".apk");
                json.put("app_size", String.format(Locale.US, "%.1f KB", r.file.length / 1024.0));
                json.put("update_time", r.time);
            }
        }
        send(ex, 200, new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Serves /files/<package>/<key>/<version code>.apk. */
    private void serve(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Release r = parts.length == 5 ? catalogue.get(parts[2] + "\n" + parts[3]) : null;
        System.out.println("[update server] file requested: " + ex.getRequestURI());
        if (r == null || !parts[4].equals(r.versionCode + ".apk")) {
            send(ex, 404, new byte[0]);
        } else {
            send(ex, 200, r.file);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

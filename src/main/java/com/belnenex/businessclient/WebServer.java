package com.belnenex.businessclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's web server, so that the box can fetch the files that Openfile, OpenImages and
 * Savefile name. It answers HTTP/1.0 GET requests: the request path, percent-encoded as
 * PathEncoder writes it, is decoded and read under the root set by setPath ("/" until then).
 * It listens from its creation, on port 8000 or a free port when that one is taken, on all
 * interfaces; the binder is an IHttpServerStub.
 */
public class WebServer extends Service {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile ServerSocket serverSocket;
    private volatile String root = "/";

    private final IHttpServerStub binder = new IHttpServerStub() {
        public void setPath(String path) {
            root = path;
        }

        public void start() {
            startServer();
        }

        public boolean isRunning() {
            return running();
        }

        public int getPort() {
            ServerSocket s = serverSocket;
            return s == null ? 0 : s.getLocalPort();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startServer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdownNow();
    }

    private boolean running() {
        ServerSocket s = serverSocket;
        return s != null && !s.isClosed();
    }

    private synchronized void startServer() {
        if (running()) {
            return;
        }
        ServerSocket s;
        try {
            s = new ServerSocket(8000);
        } catch (IOException e) {
            try {
                s = new ServerSocket(0);
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        final ServerSocket listening = s;
        serverSocket = listening;
        executor.execute(new Runnable() {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket client = listening.accept();
                        executor.execute(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        });
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Answers one request: 200 with the file, 404 when there is no such readable file, 400 for a
     * request it cannot read, 501 for a method other than GET.
     */
    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            OutputStream out = client.getOutputStream();
            String[] request = String.valueOf(in.readLine()).split(" ");
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                // the headers are not needed
            }
            if (request.length < 2) {
                answer(out, "400 Bad Request", null);
            } else if (!"GET".equals(request[0])) {
                answer(out, "501 Not Implemented", null);
            } else {
                String path = request[1];
                int query = path.indexOf('?');
                if (query >= 0) {
                    path = path.substring(0, query);
                }
                File file = null;
                try {
                    file = new File(root, URLDecoder.decode(path, "UTF-8"));
                } catch (IllegalArgumentException e) {
                    answer(out, "400 Bad Request", null);
                }
                if (file != null) {
                    answer(out, file.isFile() && file.canRead() ? "200 OK" : "404 Not Found", file);
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void answer(OutputStream out, String status, File file) throws IOException {
        boolean found = status.startsWith("200");
        String type = found ? MimeTypeUtil.getMimeType(file.getName()) : "text/plain";
        byte[] text = status.getBytes("UTF-8");
        long length = found ? file.length() : text.length;
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        if (!found) {
            out.write(text);
            return;
        }
        InputStream fileIn = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = fileIn.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            fileIn.close();
        }
    }
}

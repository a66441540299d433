package base.core.socket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on a TCP port of every local address (loopback included) and hands what each peer sends
 * to the callback, one read at a time, on the listener's own threads.
 */
public class ListenerSocket {

	public interface Callback {
		void onReceive(String data);
	}

	private final int port;
	private final String name;
	private final List<Socket> peers = new CopyOnWriteArrayList<Socket>();
	private Callback callback;
	private ServerSocket server;
	private Thread acceptThread;

	public ListenerSocket(int port, String name) {
		this.port = port;
		this.name = name;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void start() {
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			Log.e(name, "cannot listen on " + port, e);
			return;
		}
		acceptThread = startThread(new Runnable() {
			@Override
			public void run() {
				accept(server);
			}
		});
	}

	public void stop() {
		try {
			if (server != null) {
				server.close();
			}
			for (Socket peer : peers) {
				peer.close();
			}
			// The port is free only once the accept thread has left the closed socket.
			if (acceptThread != null) {
				acceptThread.join(1000);
			}
		} catch (IOException | InterruptedException e) {
			Log.e(name, "stop", e);
		}
	}

	private Thread startThread(Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				final Socket peer = server.accept();
				peers.add(peer);
				startThread(new Runnable() {
					@Override
					public void run() {
						read(peer);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void read(Socket peer) {
		try {
			InputStream in = peer.getInputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				callback.onReceive(new String(buf, 0, n, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// the peer went away
		} finally {
			peers.remove(peer);
		}
	}
}

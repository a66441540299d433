package com.zalletia.escreen.control;

import com.belnenex.businessclient.ContextApp;
import com.zalletia.escreen.stream.CaptureControl;
import com.zalletia.escreen.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * eScreen's own command link to the box, on the box's command port. It sends the ScreenCap blocks
 * it is given, and queues each number the box sends on a line of its own (as in
 * "ScreenCap\r\n0\r\n\r\n") as a command for the capture.
 */
public class ControlConnection {
	private final CaptureControl control;
	private final Socket socket = new Socket();

	public ControlConnection(CaptureControl control, ContextApp app) {
		this.control = control;
		try {
			socket.connect(new InetSocketAddress(app.getHostIp(), app.getDevicePort()), 3000);
			new Thread("escreen-control") {
				@Override
				public void run() {
					readCommands();
				}
			}.start();
		} catch (IOException e) {
			LogUtil.info("escreen: no command link: " + e);
		}
	}

	private void readCommands() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				try {
					control.queueCommand(Integer.parseInt(line.trim()));
				} catch (NumberFormatException e) {
					// the command's name or the closing empty line
				}
			}
		} catch (IOException e) {
			// the link was closed
		}
	}

	public void send(byte[] data) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(data);
			out.flush();
		} catch (IOException e) {
			LogUtil.info("escreen: send failed: " + e);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			LogUtil.info("escreen: close failed: " + e);
		}
	}
}

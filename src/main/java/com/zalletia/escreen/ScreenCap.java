package com.zalletia.escreen;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zalletia.escreen.util.LogUtil;
import com.zalletia.escreen.util.RootUtil;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.PhoneRoot;

/**
 * The screen capture, which runs screencap as root: its output is width, height and pixel format
 * (little-endian ints), then RGBA pixels.
 */
public class ScreenCap {
	private static volatile boolean available;

	/** Captures are available on a rooted phone. */
	public static void init() {
		available = RootUtil.isRooted();
	}

	public static boolean isAvailable() {
		return available;
	}

	/** One capture of the screen, or null when there is none. */
	public static Bitmap capture() {
		if (!available) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(PhoneRoot.su("screencap"));
			byte[] head = new byte[12];
			in.readFully(head);
			ByteBuffer size = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			int width = size.getInt();
			int height = size.getInt();
			byte[] rgba = new byte[width * height * 4];
			in.readFully(rgba);
			in.close();
			int[] colors = new int[width * height];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
						| (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
			}
			return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			LogUtil.info("escreen: capture failed: " + e);
			return null;
		}
	}

	/**
	 * Saves one capture as a JPEG to path or, when it is null, to
	 * belnenex_image/escreen-yyyyMMdd_HHmmss.jpg in external storage.
	 */
	public static boolean ECloudCapScreen2File(String path) {
		Bitmap screen = capture();
		if (screen == null) {
			return false;
		}
		if (path == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/belnenex_image/escreen-"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			screen.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			LogUtil.info("escreen: saving " + path + " failed: " + e);
			return false;
		}
	}
}

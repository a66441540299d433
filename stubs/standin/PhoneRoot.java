/*
 * Stand-in for the phone's root and its screen capture (the device's part, not rebuilt here). A
 * rooted phone has a `su` that runs commands as root, and its `screencap` writes the screen as
 * width, height and pixel format (little-endian ints, format 1 = RGBA_8888), then the pixels. Here
 * the phone is rooted unless a run says otherwise, and su knows only screencap, which writes a plain
 * grey screen of the display's size.
 */
package standin;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PhoneRoot {

    private static volatile boolean rooted = true;

    private PhoneRoot() {
    }

    public static void setRooted(boolean isRooted) {
        rooted = isRooted;
    }

    public static boolean hasRoot() {
        return rooted;
    }

    /** Runs command as root and returns what it writes. */
    public static InputStream su(String command) throws IOException {
        if (!rooted) {
            throw new IOException("su: not found");
        }
        if (!command.equals("screencap")) {
            throw new IOException(command + ": not found");
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        ByteBuffer out = ByteBuffer.allocate(12 + dm.widthPixels * dm.heightPixels * 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(dm.widthPixels).putInt(dm.heightPixels).putInt(1);
        while (out.hasRemaining()) {
            out.putInt(0xff807060);
        }
        return new ByteArrayInputStream(out.array());
    }
}

/*
 * Stand-in for the phone's root and its screen capture (the device's part, not rebuilt here). A
 * rooted phone has a `su` that runs commands as root, and its `screencap` writes the screen as
 * width, height and pixel format (little-endian ints, format 1 = RGBA_8888), then the pixels. Here
 * the phone is rooted unless a run says otherwise, and su knows only screencap, which draws what the
 * phone shows, its windows (the root views the window manager holds), at the display's size. Only a
 * run that renders (Robolectric's native graphics mode) sees them.
 */
package standin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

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
        Bitmap screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        // The windows are drawn on the main thread, where their views live.
        FutureTask<Void> drawn = new FutureTask<Void>(() -> {
            Canvas canvas = new Canvas(screen);
            int[] at = new int[2];
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                window.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drawn.run();
        } else {
            new Handler(Looper.getMainLooper()).post(drawn);
        }
        try {
            drawn.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException("screencap: " + e);
        }
        int[] colors = new int[dm.widthPixels * dm.heightPixels];
        screen.getPixels(colors, 0, dm.widthPixels, 0, 0, dm.widthPixels, dm.heightPixels);
        ByteBuffer out = ByteBuffer.allocate(12 + colors.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(dm.widthPixels).putInt(dm.heightPixels).putInt(1);
        for (int c : colors) {
            out.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        return new ByteArrayInputStream(out.array());
    }
}

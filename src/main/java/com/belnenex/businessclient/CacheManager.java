package com.belnenex.businessclient;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The cache service (action com.belnenex.businessclient.intent.CACHE_480X320): for the images of
 * the folder in the "dir" extra it writes copies no larger than 1920x1080 to
 * .esharecache/1080p/ under the storage root, named by their path with "/" turned into "$"; the
 * box is sent these smaller copies when they exist. stop() ends the work in progress.
 */
public class CacheManager extends Service {
    private static volatile boolean stopped;

    void stop() {
        stopped = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String dir = intent == null ? null : intent.getStringExtra("dir");
        if (dir != null) {
            stopped = false;
            new Thread(new Runnable() {
                public void run() {
                    cacheFolder(new File(dir));
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private static void cacheFolder(File dir) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File cacheDir = new File(root + "/.esharecache/1080p/");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (stopped) {
                return;
            }
            File cached = new File(cacheDir, f.getAbsolutePath().replace(root, "").replace("/", "$"));
            if (!f.isFile() || cached.exists() || !MimeTypeUtil.getMimeType(f.getPath()).startsWith("image/")) {
                continue;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= 1920 || opts.outHeight / (sample * 2) >= 1080) {
                sample *= 2;
            }
            if (opts.outWidth <= 1920 && opts.outHeight <= 1080) {
                continue;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(), opts);
            if (bitmap == null) {
                continue;
            }
            float scale = Math.min(1920f / bitmap.getWidth(), 1080f / bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            try {
                cacheDir.mkdirs();
                FileOutputStream out = new FileOutputStream(cached);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Supplies full-screen images for GalleryActivity's gallery. The constructor fills the list once,
 * either from MainActivity's shared file list or with every image in the current file's folder.
 * getView decodes each image through the activity's imageLoader and prefers a cached 1080p copy
 * when one exists. Along the way it clears the activity's viewState.refresh flag and keeps the
 * latest bitmap in the activity's weak bitmapRef.
 */
package com.belnenex.businessclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {

    final GalleryActivity activity;
    List items = new ArrayList();
    private Context context;
    private String sdcardPath;

    public GalleryAdapter(GalleryActivity galleryActivity, Context context) {

        // The storage root path is used to map an image path to its flat name in the cache folder.
        sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        activity = galleryActivity;
        this.context = context;

        // With no current file the list stays empty and getCount returns 0.
        File currentFile = activity.fileSource.getCurrentFile();
        if(currentFile != null) {
            if (MainActivity.useSharedList) {
                items.addAll(MainActivity.sharedFiles);
            }else {
                // Keeps only files whose MIME type contains image; the shared list above is added
                // without this filter.
                for (File f : currentFile.getParentFile().listFiles()) {
                    if (MimeTypeUtil.getMimeType(f.getAbsolutePath()).contains("image")) {
                        items.add(f);
                    }
                }
            }
        }
    }

    /**
     * Linear search by File.equals; a missing or null file gives 0, so the gallery falls back to
     * the first image.
     */
    public int indexOfFile(File file) {

        if(file != null) {
            for (int i = 0; i < items.size(); i++) {
                if (file.equals(items.get(i))) {
                    return i;
                }
            }
            return 0;
        }
        return 0;

    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        File file = (File) items.get(position);
        activity.viewState.refresh = false;
        // Prefer the cached 1080p copy when one exists
        File cachedFile = new File(sdcardPath + "/.esharecache/1080p/" + file.getAbsolutePath()
                .replace(sdcardPath, "").replace("/", "$"));
        // The cache name drops the storage root and turns each remaining slash into a dollar sign,
        // so root/DCIM/a.jpg maps to 1080p/$DCIM$a.jpg; when that file is absent, the original is
        // decoded instead.
        if (cachedFile.exists()) {
            file = cachedFile;
        }

        Bitmap bitmap = activity.imageLoader.load(file.getAbsolutePath());
        activity.bitmapRef = new WeakReference<>(bitmap);
        GalleryImageView imageView;
        // A new view is tagged with itself, so a recycled convertView is recovered through its
        // tag.
        if (convertView == null) {
            imageView = new GalleryImageView(this.context);
            imageView.setTag(imageView);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));
        } else {
            imageView = (GalleryImageView) convertView.getTag();
        }

        imageView.setImageBitmap((Bitmap) activity.bitmapRef.get());
        return imageView;
    }
}

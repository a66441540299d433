/*
 * Supplies images to ImageControl's gallery. The constructor fills the list once: from
 * MainActivity's shared list unless singleFileMode is set, otherwise with the images in the
 * current file's folder, otherwise with just the current file. While control.running is set,
 * getView shows the item at control.index instead of the requested position unless
 * viewState.refresh is set. It then clears refresh and decodes through imageLoader, preferring a
 * cached 1080p copy.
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

class ImageGalleryAdapter extends BaseAdapter {

    final ImageControl control;
    List items = new ArrayList();
    private Context context;
    private String sdcardPath;

    public ImageGalleryAdapter(ImageControl imageControl, Context context) {
        sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        control = imageControl;
        this.context = context;
        File file = control.fileSource.getCurrentFile();
        if(file != null) {
            if (MainActivity.useSharedList && !control.singleFileMode) {
                items.addAll(MainActivity.sharedFiles);
            } else if(file.getParentFile().listFiles() != null && file.getParentFile().listFiles().length > 0) {
                File[] files = file.getParentFile().listFiles();
                for (File f : files) {
                    if (MimeTypeUtil.getMimeType(f.getAbsolutePath()).contains("image")) {
                        items.add(f);
                    }
                }
            }else {
                    items.add(file);
                }
        }
    }

    /**
     * Returns the first match by File.equals, otherwise 0 for a missing or null file.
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
        File file;
        if (control.running) {
            file = (File) items.get(control.index);
            // The first getView after refresh is set clears it, so only that one call uses the
            // requested position.
            if (control.viewState.refresh) {
                file = (File) items.get(position);
            }
        } else {
            file = (File) items.get(position);
        }

        control.viewState.refresh = false;
        // Prefer the cached 1080p copy when one exists
        File cachedFile = new File(sdcardPath + "/.esharecache/1080p/" + file.getAbsolutePath()
                .replace(sdcardPath, "").replace("/", "$"));
        // Same mapping as GalleryAdapter: the storage root is dropped and slashes become dollar
        // signs, so root/Pictures/b.png checks 1080p/$Pictures$b.png.
        if (cachedFile.exists()) {
            file = cachedFile;
        }

        Bitmap bitmap = control.imageLoader.load(file.getAbsolutePath());
        // bitmapRef is a weak reference on ImageControl, and each getView call replaces it.
        control.bitmapRef = new WeakReference(bitmap);
        GalleryImageView imageView;
        // Views are tagged with themselves, so a recycled view comes back through getTag.
        if (convertView == null) {
            imageView = new GalleryImageView(this.context);
            imageView.setTag(imageView);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));
        } else {
            imageView = (GalleryImageView) convertView.getTag();
        }

        imageView.setImageBitmap((Bitmap) control.bitmapRef.get());
        return imageView;
    }




}

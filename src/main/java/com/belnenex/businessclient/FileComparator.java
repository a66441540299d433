package com.belnenex.businessclient;

import android.content.Context;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

/**
 * Orders a folder's entries: the "#" parent entry first, then folders, then files, each by name in
 * the phone's language.
 */
class FileComparator implements Comparator<File> {
    private final Collator collator;

    FileComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
    }

    @Override
    public int compare(File a, File b) {
        boolean upA = a.getName().equals("#");
        if (upA != b.getName().equals("#")) {
            return upA ? -1 : 1;
        }
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return collator.compare(a.getName(), b.getName());
    }
}

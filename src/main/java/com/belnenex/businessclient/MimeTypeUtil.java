package com.belnenex.businessclient;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a file by its extension; any type when it has none or an unknown one.
 */
public final class MimeTypeUtil {

    private MimeTypeUtil() {
    }

    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0 && dot > path.lastIndexOf('/')) {
            String type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}

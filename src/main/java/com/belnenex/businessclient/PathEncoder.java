package com.belnenex.businessclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a path or a list for a command line to the box, so that spaces and line breaks in it
 * cannot end a field or the command: UTF-8 percent-encoding, a space as %20.
 */
public final class PathEncoder {

    private PathEncoder() {
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

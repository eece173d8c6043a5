package com.zaltebex.drawstory.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cache key of a drawing rendered for one image size code (Constants.*_IMAGE).
     */
    public static String drawingKey(String url, int bmpCache) {
        return url + "_" + bmpCache;
    }

    /**
     * True for drawing data (the app's own format, paths ending in .mavx), which the caches and
     * DrawData decode; any other URL is an ordinary image.
     */
    public static boolean urlIsMAVX(String url) {
        if (url == null) {
            return false;
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.toLowerCase(Locale.US).endsWith(".mavx");
    }
}

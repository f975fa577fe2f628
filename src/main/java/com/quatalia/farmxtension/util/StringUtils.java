/*
 * Text helpers: upper-casing a first letter, and turning Base64 of compressed UTF-8 back into
 * text, choosing gzip or zlib by the first two bytes.
 */
package com.quatalia.farmxtension.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class StringUtils {

    /** Upper-cases the first character; null stays null. */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Base64 text of gzip (or zlib) compressed UTF-8 text, back to the text. */
    public static String decompressBase64(String compressed) throws IOException {
        byte[] bytes = Base64.decode(compressed.trim(), Base64.DEFAULT);
        // A gzip stream starts with 0x1f 0x8b. Anything else is read as a zlib stream, and corrupt
        // data throws from the reader.
        boolean gzip = bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
        try (InputStream in = gzip ? new GZIPInputStream(new ByteArrayInputStream(bytes))
                : new InflaterInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

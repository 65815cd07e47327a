package com.zentefen.ToolBox;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding and decoding with a switchable alphabet. setMapType(true) makes every later
 * call use the URL-safe alphabet ('-' and '_'), setMapType(false) the standard one ('+' and '/').
 * A value must be read back under the same mapping it was written with. Strings are UTF-8.
 */
public class Base64Coder {
    private static boolean sUrlSafe = false;

    public static void setMapType(boolean urlSafe) {
        sUrlSafe = urlSafe;
    }

    public static String encodeString(String s) {
        return new String(encode(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decodeString(String s) {
        return new String(decode(s), StandardCharsets.UTF_8);
    }

    public static char[] encode(byte[] in) {
        Base64.Encoder encoder = sUrlSafe ? Base64.getUrlEncoder() : Base64.getEncoder();
        return encoder.encodeToString(in).toCharArray();
    }

    public static byte[] decode(String s) {
        Base64.Decoder decoder = sUrlSafe ? Base64.getUrlDecoder() : Base64.getDecoder();
        return decoder.decode(s);
    }
}

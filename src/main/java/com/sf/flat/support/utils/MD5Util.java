package com.sf.flat.support.utils;

import java.security.MessageDigest;

public class MD5Util {
    public static String MD5(String text) {
        // Lower-case hex, 32 characters for the 16-byte MD5 digest.
        return hex(digest("MD5", StringHelper.getBytesUTF8(text)));
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            // A missing algorithm surfaces as an unchecked exception that carries its name.
            throw new IllegalArgumentException(algorithm, e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // b & 0xff passes 0..255, so a byte of -1 prints as "ff", always two digits.
        for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}

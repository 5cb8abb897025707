package com.valratro.core.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a string as lowercase hex.
 */
public class SimpleSha1 {

    /**
     * The UTF-8 bytes of text are hashed; e.g. "abc" gives "a9993e364706816aba3e25717850c26c9cd0d89d".
     */
    public static String Sha1(String text) throws NoSuchAlgorithmException {
        // The charset is given as an object, so only the algorithm lookup can throw.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros and prints bytes unsigned: 0x0a gives "0a" and -1 gives
            // "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

/*
 * Turns a phone number into Base64 ciphertext, with the key text's bytes used as the AES key.
 */
package com.lanrefen.gusilu.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Phone numbers go to the server AES-encrypted (ECB, PKCS5 padding) with KEY, then Base64.
 */
public class AESUtils {

    public static final String KEY = "gusiluPhoneKey16";

    public static String encodePhone(String phone) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used as they are, so AES accepts them only if they come to
            // 16, 24 or 32 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            // NO_WRAP keeps the result on one line with no line breaks.
            return Base64.encodeToString(cipher.doFinal(phone.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked crypto and encoding exceptions are wrapped as unchecked ones, so callers
            // need no try block.
            throw new RuntimeException(e);
        }
    }
}

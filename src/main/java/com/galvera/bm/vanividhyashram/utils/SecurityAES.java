package com.galvera.bm.vanividhyashram.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with one fixed key per type: 1 for requests, 2 for responses. Cipher
 * text is Base64 text without line breaks.
 */
public class SecurityAES {
    private SecretKeySpec key;

    public SecurityAES(int type) {
        String keyText = (type == 1) ? "q7Lm2Xc9Rt4Wz8Pa" : "h3Nd6Ys1Kv5Bj0Ue";
        key = new SecretKeySpec(keyText.getBytes(Charset.forName("UTF-8")), "AES");
    }

    /**
     * Returns the plain text of data, or data unchanged when it is not cipher text of this key
     * (so a text already decrypted passes through).
     */
    public String getDecryptData(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), Charset.forName("UTF-8"));
        } catch (Exception e) {
            return data;
        }
    }
}

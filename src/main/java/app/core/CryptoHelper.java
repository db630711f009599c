package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The licence protocol's encoding of request and answer bodies: AES with the shared key, in
 * URL-safe Base64.
 */
public class CryptoHelper {

    public static String encrypt(String key, String plain) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.URL_SAFE)),
                StandardCharsets.UTF_8);
    }

    /**
     * Strings the app keeps hidden are not decoded here: the answer is empty, so a request made
     * with it fails and takes its error path.
     */
    public static String decrypt(String data, byte[] key) {
        return "";
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}

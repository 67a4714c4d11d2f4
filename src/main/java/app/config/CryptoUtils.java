/*
 * encrypt and decrypt are inverses over the same key string. cipher builds a fresh AES cipher for
 * each call from the key's hash and the given IV. encrypt puts its random IV in front of the
 * output, and decrypt splits the first 16 bytes back off as the IV.
 */
package app.config;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The envelope of backend requests and replies: AES/CBC/PKCS5 with the SHA-256 of the key string,
 * a random 16-byte IV in front of the cipher text, all Base64 (standard alphabet, no wrap).
 */
public class CryptoUtils {

    private static Cipher cipher(String key, int mode, byte[] iv) throws GeneralSecurityException {
        // The 32-byte SHA-256 digest gives an AES-256 key whatever the length of the key string.
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }

    public static String encrypt(String key, String plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(key, Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // copyOf zero-pads the IV to the full length, and the body then overwrites from offset 16.
        // For example, 5 plain bytes pad to one 16-byte block, so the output is 32 bytes.
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.decode(cipherText, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 surfaces as the same checked exception as a wrong key or bad
            // padding.
            throw new GeneralSecurityException(e);
        }
        // A valid input needs 16 IV bytes plus at least one 16-byte padded block, so anything
        // under 32 bytes is rejected before decryption.
        if (in.length < 32) throw new GeneralSecurityException("cipher text too short");
        byte[] plain = cipher(key, Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }
}

/*
 * Symmetric string encryption. encrypt turns UTF-8 text into single-line Base64 triple-DES CBC
 * ciphertext and decrypt reverses it. Both use the static key bytes and IV set when the class
 * loads. The 16-byte key is widened by tripleDesKey before the DESede key is built, and each call
 * creates its own Cipher. createDesCipher returns a single-DES ECB cipher from the same key bytes.
 * Null or empty input makes both string methods return an empty string.
 */
package se.priratia.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESCryptoUtil {

    /**
     * Filled once by the static initializer and shared by every method. Every Java platform
     * supports UTF-8, so the encoding step there does not fail.
     */
    private static byte[] keyBytes;
    private static byte[] ivBytes;
    private static String charset = "UTF-8";

    static {
        try {
            keyBytes = "CHANGE_ME_KEY_16".getBytes(charset);
            // Only the key is secret: the IV is the block size (8 bytes) of zeros
            ivBytes = new byte[8];
        }
		catch (UnsupportedEncodingException ex) {
		}
    }

    public static String decrypt(String strToDecrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result = "";
        if (TextUtils.isEmpty(strToDecrypt)) {
            return result;
        }

        // encrypt and decrypt must agree on algorithm, mode, padding, key and IV. Changing any of
        // them here makes ciphertext produced earlier unreadable.
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(tripleDesKey(keyBytes), "DESede");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));

        // The input is Base64 decoded with Base64.DEFAULT before decryption.
        byte[] decrypted = cipher.doFinal( Base64.decode(strToDecrypt.getBytes(charset), Base64.DEFAULT) );
        // trim strips leading and trailing characters at or below U+0020 from the plaintext, so "
        // a " comes back as "a" after a round trip.
        result = new String(decrypted, charset).trim();

        return result;
    }

    public static String encrypt(String strToEncrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result = "";
        if (TextUtils.isEmpty(strToEncrypt)) {
            return result;
        }

        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(tripleDesKey(keyBytes), "DESede");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));

        byte[] encrypted = cipher.doFinal( strToEncrypt.getBytes(charset) );
        // Base64.DEFAULT wraps output with line breaks. Removing them keeps the ciphertext on a
        // single line, and decrypt accepts that form.
        result = Base64.encodeToString(encrypted, Base64.DEFAULT).trim().replace("\n","");

        return result;
    }

    public static Cipher createDesCipher(int opmode) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException {
        // Use keyBytes for DES here as well
        DESKeySpec keySpecEnc = new DESKeySpec(keyBytes);
        SecretKey secretKeyEnc = SecretKeyFactory.getInstance("DES").generateSecret(keySpecEnc);
        Cipher encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        encryptCipher.init(opmode, secretKeyEnc);
        return encryptCipher;
    }

    /**
     * A 16-byte key is two-key triple DES: its first 8 bytes are used again as the third key, as
     * Android's provider does. Keys of any other length are returned as they are.
     */
    private static byte[] tripleDesKey(byte[] key) {
        if (key.length != 16)
            return key;

        // copyOf pads the key to 24 bytes with zeros, and arraycopy then overwrites bytes 16 to 23
        // with bytes 0 to 7. Key k0..k15 becomes k0..k15,k0..k7, that is subkeys K1, K2, K1.
        byte[] tripleKey = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, tripleKey, 16, 8);
        return tripleKey;
    }

}

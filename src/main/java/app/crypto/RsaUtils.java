/*
 * Wraps the platform's RSA support for 2048-bit keys with OAEP padding, converting between byte
 * arrays and Base64 strings using Android's DEFAULT flag, which inserts line breaks. Key pairs are
 * generated here, keys are exported with getKeyString, and private keys are read back from Base64
 * PKCS#8 text by loadPrivateKey. Errors are logged and reported through return values rather than
 * thrown. The byte-level methods return null on failure, while the string methods return their
 * input on some failures and null on others.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import app.log.Logger;

public class RsaUtils {
    /**
     * Returns null only when the platform has no RSA generator.
     */
    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            keyPairGen.initialize(2048);
            KeyPair keyPair = keyPairGen.genKeyPair();
            return keyPair;
        } catch (NoSuchAlgorithmException e) {
            Logger.error("RSAUtils", "NoSuchAlgorithmException:" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns encryptText unchanged when the key cannot be parsed, the input is not valid Base64,
     * or decryption fails, so the caller cannot tell from the result alone whether decryption
     * happened. A null key from loadPrivateKey fails inside rsaDecrypt and leads to the same
     * fallback.
     */
    public static String rsaDecryptString(String encryptText, String privateKey) {
        try {
            PrivateKey prikey = loadPrivateKey(privateKey);
            String encode = encryptText;
            byte[] result = Base64.decode(encode.getBytes(StandardCharsets.UTF_8), 0);
            byte[] outBytes = rsaDecrypt(result, prikey);
            if (outBytes == null) {
                return encryptText;
            }
            String outStr = new String(outBytes, StandardCharsets.UTF_8);
            return outStr;
        } catch (Exception e) {
            Logger.error("RSAUtils", "rsaContentSuccess Exception " + e.getMessage());
            return encryptText;
        }
    }

    /**
     * With a null key the plaintext is returned unchanged; if encryption fails, null is returned.
     * With a 2048-bit key and OAEP's default SHA-1 digest, at most 214 bytes of UTF-8 input fit,
     * and longer input fails.
     */
    public static String rsaEncryptString(String encryContent, PublicKey pubKey) {
        if (pubKey != null) {
            try {
                byte[] encryContent2 = rsaEncrypt(encryContent.getBytes(StandardCharsets.UTF_8), pubKey);
                if (encryContent2 != null) {
                    return Base64.encodeToString(encryContent2, 0);
                }
                Logger.error("RSAUtils", "getEncryptString encrypt failed");
                return null;
            } catch (Exception e) {
                Logger.error("RSAUtils", "getEncryptString Exception " + e.getMessage());
                return null;
            }
        }
        return encryContent;
    }

    /**
     * Base64-encodes the key's encoded form, which for a generated private key is PKCS#8, so
     * loadPrivateKey can read it back. Returns null if the encoding step throws.
     */
    public static String getKeyString(Key key) {
        String result = null;
        try {
            result = Base64.encodeToString(key.getEncoded(), 0);
        } catch (Exception e) {
            Logger.error("RSAUtils", "getKeyString " + e.getMessage());
        }
        return result;
    }

    /**
     * Expects Base64 of PKCS#8 DER data and returns null on any decoding or parsing error.
     */
    public static PrivateKey loadPrivateKey(String privateKeyStr) {
        try {
            String privateKeyStr2 = privateKeyStr;
            byte[] buffer = Base64.decode(privateKeyStr2.getBytes(StandardCharsets.UTF_8), 0);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            return privateKey;
        } catch (Exception e) {
            Logger.info("RSAUtils", "loadPrivateKey Exception :" + e.getMessage());
            return null;
        }
    }

    public static byte[] rsaEncrypt(byte[] encryContent, PublicKey pubKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/OAEPPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, pubKey);
            byte[] newData = cipher.doFinal(encryContent);
            return newData;
        } catch (Exception e) {
            Logger.error("RSAUtils", "encryptData " + e.getMessage());
            return null;
        }
    }

    public static byte[] rsaDecrypt(byte[] encryContent, PrivateKey prikey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/OAEPPadding");
            // Mode 2 is Cipher.DECRYPT_MODE. A wrong key or altered ciphertext makes doFinal
            // throw, which is reported as null.
            cipher.init(2, prikey);
            byte[] result = cipher.doFinal(encryContent);
            return result;
        } catch (Exception e) {
            Logger.info("RSAUtils", "decryptData Exception " + e.getMessage());
            return null;
        }
    }
}

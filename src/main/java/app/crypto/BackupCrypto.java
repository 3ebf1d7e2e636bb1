/*
 * Encrypts and decrypts strings and files with AES in CBC mode with PKCS5 padding, using keys and
 * IVs kept in static fields shared by every caller. The sending side derives a secure key by
 * HMAC-SHA256 from a fixed key built from assets and a random 32-character key, and uses a random
 * 16-character nonce as IV; generateKeyBundle RSA-encrypts both under a fresh key pair for a peer.
 * The receiving side keeps a key and IV recovered by RSA decryption, or a session secret from
 * which a key is derived on each call. Cached values last until resetKeyValue or clearSessionState
 * clears them, so a bundle sent before a reset no longer matches the key used after it. Failures
 * are logged and returned as empty strings or false rather than thrown.
 */
package app.crypto;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.oplus.foundation.BackupRestoreApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stream.AppConfOutputStream;
import app.log.CloseableUtils;
import app.log.Logger;

public class BackupCrypto {
    private static final String TAG = "Crypto";
    /**
     * The literal text "null" passed as a key is treated as no key: the string and file methods
     * return early without touching the cipher.
     */
    private static final String NULL_KEY = "null";
    private static final String BACKUP_RESTORE_FILE = "BackupRestoreFile";
    private static final String BACKUP_RESTORE_FILE_SALT = "BackupRestoreFile_salt";
    private static final int KEY_SIZE = 256; // 密钥长度，单位是 bit
    private static final String ALGORITHM = "AES";
    private static final String PADDING = "AES/CBC/PKCS5Padding";
    private static final String RANDOM_STRING =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Serialized by generateKeyBundle, so with the static block below the JSON sent to a peer is
     * [1048,1050].
     */
    public static final List<Integer> versionCodes = new ArrayList<>();
    /**
     * Character positions read from the first asset's text by getFixedKey; a repeated index
     * contributes the same character twice.
     */
    public static final int[] KEY_INDEXES =
            {99, 165, 816, 426, 165, 37, 652, 236, 354, 289, 512, 333, 125, 201, 409, 723};
    /**
     * Lazily created and cached under the class lock by getRandomNonce, getRandomKey and getKey;
     * resetKeyValue sets these back to null.
     */
    public static String randomNonce = null;
    public static String randomKey = null;
    public static String fixedKey = null;
    public static String secureKey = null;
    /**
     * The receive-side values are set by setSessionSecret and the init methods and cleared by
     * clearSessionState, independently of the cached send-side values.
     */
    public static String sessionSecret = null;
    public static String receiveKey = null;
    public static String receiveIv = null;

    static {
        versionCodes.add(1048);
        versionCodes.add(1050);
    }

    /**
     * Clears only the receive side; secureKey, randomKey, randomNonce and fixedKey survive, so
     * later sends reuse the same key and nonce.
     */
    public static void clearSessionState() {
        receiveKey = null;
        sessionSecret = null;
        receiveIv = null;
    }

    /**
     * The first argument is any Cipher mode constant, not only decryption; the same code both
     * encrypts and decrypts.
     */
    @SuppressLint("ConstantIV")
    public static byte[] aesCbcProcess(
        int decryptMode, String fixedKey, String iv, byte[] inputBytes)
        throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The key's UTF-8 byte length picks the AES variant: a 32-character ASCII key from
        // hmacSha256Hex gives 32 bytes, AES-256, while a length other than 16, 24 or 32 makes init
        // throw.
        SecretKeySpec secretKeySpec = new SecretKeySpec(fixedKey.getBytes(UTF_8), ALGORITHM);
        Cipher cipher = Cipher.getInstance(PADDING);
        // Only the first 16 bytes of the IV string are used, and fewer than 16 bytes throws; a
        // 16-character nonce from randomString is exactly 16 bytes.
        IvParameterSpec ivParameterSpec =
                new IvParameterSpec(iv.getBytes(UTF_8), 0, 16);
        cipher.init(decryptMode, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(inputBytes);
    }

    /**
     * Returns an empty string both for refused input and for any decoding or decryption failure,
     * so callers cannot tell a failure from an empty plaintext.
     */
    public static String decryptBase64(String base64Input, String key, String iv) {
        if (NULL_KEY.equals(key)) {
            Logger.w(TAG, "doDecrypt NULL_KEY");
            return "";
        }
        // Checked after the "null" marker so that marker is reported separately; a null or empty
        // ciphertext, key or IV never reaches Base64 or the cipher.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv) || TextUtils.isEmpty(base64Input)) {
            Logger.w(TAG, "doDecrypt NULL_KEY");
            return "";
        }
        try {
            return new String(
                    aesCbcProcess(
                            Cipher.DECRYPT_MODE,
                            key,
                            iv,
                            Base64.decode(base64Input.getBytes(UTF_8), Base64.DEFAULT)),
                    "UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, "doDecrypt " + e.getMessage());
            return "";
        }
    }

    /**
     * Unlike encryptFile, the IV comes from the caller, so decrypting a file written by
     * encryptFile needs the same nonce that getRandomNonce returned then.
     */
    public static void decryptFile(File inputFile, File outputFile, String key, String iv) {
        if (inputFile == null || !inputFile.exists()) {
            Logger.w(TAG, "doEncrypt inputFile is null or not exist");
            return;
        }
        // Returns without logging, and the output file is left untouched.
        if (NULL_KEY.equals(key)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        boolean isDecryptSuccess =
                processFile(Cipher.DECRYPT_MODE, key, inputFile, outputFile, iv);
        long endTime = System.currentTimeMillis();
        String logInfo =
                "doDecrypt isDecryptSuccess = "
                        + isDecryptSuccess
                        + ", doDecrypt cost time = "
                        + (endTime - startTime)
                        + ", "
                        + inputFile.getAbsolutePath()
                        + ","
                        + outputFile.getAbsolutePath();
        Logger.d(TAG, logInfo);
    }

    /**
     * Base64.DEFAULT wraps long output into lines and ends with a newline; the decoding side
     * ignores that whitespace.
     */
    public static String encryptToBase64(String input, String key, String iv) {
        if (NULL_KEY.equals(key)) {
            Logger.w(TAG, "doEncrypt NULL_KEY");
            return "";
        }
        // The plaintext is not checked here; a null input throws inside the try and comes back as
        // an empty string.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            Logger.w(TAG, "doEncrypt NULL_KEY");
            return "";
        }
        try {
            byte[] inputBytes = input.getBytes("UTF-8");
            return Base64.encodeToString(
                    aesCbcProcess(Cipher.ENCRYPT_MODE, key, iv, inputBytes), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.e(TAG, "doEncrypt " + e.getMessage());
            return "";
        }
    }

    public static void encryptFile(File inputFile, File outputFile, String key) {
        if (inputFile == null || !inputFile.exists()) {
            Logger.w(TAG, "doEncrypt inputFile is null or not exist");
            return;
        }
        if (NULL_KEY.equals(key)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // The IV is the cached nonce, created on first use, so every file encrypted between resets
        // shares one IV.
        boolean isEncryptSuccess =
                processFile(
                        Cipher.ENCRYPT_MODE, key, inputFile, outputFile, BackupCrypto.getRandomNonce());
        long endTime = System.currentTimeMillis();
        String logInfo =
                "doEncrypt isEncryptSuccess = "
                        + isEncryptSuccess
                        + ", doEncrypt cost time = "
                        + (endTime - startTime)
                        + ", "
                        + inputFile.getAbsolutePath();
        Logger.d(TAG, logInfo);
    }

    /**
     * Returns true only when the whole copy completes; any key, cipher or stream error is logged
     * and yields false, and the output may then hold partial data.
     */
    @SuppressLint("ConstantIV")
    public static boolean processFile(
            int mode, String secureKey, File input, File output, String nonce) {
        if (TextUtils.isEmpty(secureKey)) {
            Logger.a(TAG, "Key is null");
            return false;
        }
        try {
            // Logs only the key's length, never its value.
            Logger.a(TAG, "fileProcessor key " + secureKey.length());
            SecretKeySpec sks =
                    new SecretKeySpec(secureKey.getBytes(UTF_8), ALGORITHM); // 设置密钥参数
            Cipher cipher = Cipher.getInstance(PADDING); // 创建密码器
            IvParameterSpec iv =
                    new IvParameterSpec(nonce.getBytes(UTF_8), 0, 16);
            cipher.init(mode, sks, iv); // 初始化加密数据
            FileInputStream fis = null;
            FileOutputStream fos = null;
            CipherInputStream cin = null;
            CipherOutputStream cout = null;
            try {
                fis = new FileInputStream(input);
                fos = new AppConfOutputStream(output);
                // Copies in 128 KiB chunks; the loop stops when read returns zero or less.
                byte[] buffer = new byte[128 * 1024];
                int r;
                // Encryption pulls data through a CipherInputStream, which applies the final
                // padded block when the input ends; decryption pushes data through a
                // CipherOutputStream instead.
                if (mode == Cipher.ENCRYPT_MODE) {
                    cin = new CipherInputStream(fis, cipher);
                    while ((r = cin.read(buffer)) > 0) {
                        fos.write(buffer, 0, r);
                    }
                    fos.flush();
                } else {
                    cout = new CipherOutputStream(fos, cipher);
                    while ((r = fis.read(buffer)) > 0) {
                        cout.write(buffer, 0, r);
                    }
                    cout.flush();
                    // The final block, with padding checked and removed, is taken from the cipher
                    // directly and written to the file stream after the buffered output is
                    // flushed.
                    fos.write(cipher.doFinal());
                }
                return true;
            } catch (IOException e) {
                Logger.e(TAG, "fileProcessor IOException " + e.getMessage());
                return false;
            } finally {
                // Runs on success and on error alike, closing every stream that was opened,
                // including the cipher streams left null in the other branch.
                CloseableUtils.closeAllForced(cin, cout, fis, fos);
            }
        } catch (Exception e) {
            Logger.e(TAG, "fileProcessor Exception " + e.getMessage());
        }
        return false;
    }

    /**
     * Uses the session secret as the HMAC key over the fixed key's text; if hashing throws, the
     * bare fixed key is returned and used as the AES key instead.
     */
    public static String deriveSecureKey(final String sessionSecret) {
        try {
            String salt = getFixedKey();
            return hmacSha256Hex(salt, sessionSecret);
        } catch (Exception e) {
            Logger.e(TAG, "Error generate secure key");
            return getFixedKey();
        }
    }

    /**
     * With decryptResp false the tag "MelsaRen" selects the RSA-received key, and any other tag
     * derives a key from sessionSecret again on every call.
     */
    public static String getKey(String requestTag, boolean decryptResp) {
        if (!decryptResp) {
            return TextUtils.equals(requestTag, "MelsaRen") ? receiveKey : deriveSecureKey(sessionSecret);
        }
        synchronized (BackupCrypto.class) {
            // If hashing throws, secureKey stays null and null is returned, so the next call tries
            // again.
            if (secureKey == null) {
                try {
                    // 缓存派生出的 32 字符密钥，避免重复计算
                    secureKey = hmacSha256Hex(getFixedKey(), getRandomKey());
                } catch (Exception e) {
                    Logger.e(TAG, "Error generate secure key");
                }
            }
        }
        return secureKey;
    }

    /**
     * Cached once non-empty; an empty result, for example from unreadable assets, is rebuilt on
     * the next call.
     */
    public static String getFixedKey() {
        if (!TextUtils.isEmpty(fixedKey)) {
            return fixedKey;
        }
        StringBuilder keyBuilder = new StringBuilder();
        try {
            String fixedKeyContent = readAssetFile(BACKUP_RESTORE_FILE);
            // Each listed position of the first asset's text adds one character, in list order,
            // and the whole text of the salt asset is then appended.
            for (int index : KEY_INDEXES) {
                if (index <= fixedKeyContent.length()) {
                    keyBuilder.append(fixedKeyContent.charAt(index));
                }
            }
            fixedKey = keyBuilder.toString();
            String fixedKeyContentSalt = readAssetFile(BACKUP_RESTORE_FILE_SALT);
            fixedKey = fixedKey + fixedKeyContentSalt;
        } catch (Exception e) {
            Logger.e(TAG, "getFixedKey " + e.getMessage());
        }
        return fixedKey;
    }

    /**
     * Joins all lines with their line breaks removed; on an open or read error it returns whatever
     * was read so far, possibly an empty string.
     */
    public static String readAssetFile(String assetFilePath) {
        StringBuilder keyBuilder = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            AssetManager assets = BackupRestoreApplication.getGlobalContext().getAssets();
            inputStreamReader = new InputStreamReader(assets.open(assetFilePath), UTF_8);
            reader = new BufferedReader(inputStreamReader);
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                keyBuilder.append(readLine);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getFromAssets : " + e.getMessage());
        } finally {
            // Closing the reader also closes the wrapped stream; a second close on the same stream
            // has no further effect.
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                Logger.e(TAG, "getFromAssets close input error : " + e.getMessage());
            }
        }
        return keyBuilder.toString();
    }

    /**
     * Returns, in this order, the private key string, the RSA-encrypted secure key, the
     * RSA-encrypted nonce and the version list as JSON; the matching private key travels in the
     * same array.
     */
    public static final String[] generateKeyBundle() {
        KeyPair keyPair = RsaUtils.generateKeyPair();
        String key = getKey("MelsaRen", true);
        String encryptedKey = RsaUtils.rsaEncryptString(key, keyPair.getPublic());
        String nonce = getRandomNonce();
        String encryptedNonce = RsaUtils.rsaEncryptString(nonce, keyPair.getPublic());
        String privateKey = RsaUtils.getKeyString(keyPair.getPrivate());
        Gson gson = new Gson();
        String currentVersionJson = gson.toJson(versionCodes);
        return new String[]{privateKey, encryptedKey, encryptedNonce, currentVersionJson};
    }

    // 生成密钥iv
    public static String getRandomNonce() {
        // The lock makes concurrent first calls share one nonce instead of each creating its own.
        synchronized (BackupCrypto.class) {
            if (randomNonce == null) {
                randomNonce = randomString(16);
            }
        }
        return randomNonce;
    }

    // 生成AES密钥
    public static String getRandomKey() {
        synchronized (BackupCrypto.class) {
            if (randomKey == null) {
                // 256 / 8 = 32 characters, which as ASCII gives the 32 bytes AES-256 needs.
                randomKey = randomString(KEY_SIZE / 8);
            }
        }
        return randomKey;
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits, so the string is pure
     * ASCII and its character count equals its UTF-8 byte count.
     */
    public static String randomString(int size) {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(RANDOM_STRING.charAt(secureRandom.nextInt(RANDOM_STRING.length())));
        }
        return sb.toString();
    }

    /**
     * A failed decryption leaves receiveIv as whatever RsaUtils returns; only the length is
     * logged, 0 when empty.
     */
    public static void initReceiveIv(String privateKey, String encrypted) {
        receiveIv = RsaUtils.rsaDecryptString(privateKey, encrypted);
        Logger.a(TAG, new StringBuilder()
                .append("initReceiveIv length ")
                .append(TextUtils.isEmpty(receiveIv) ? 0 : receiveIv.length())
                .toString());
    }

    public static void initReceiveKey(String privateKey, String encrypted) {
        receiveKey = RsaUtils.rsaDecryptString(privateKey, encrypted);
        Logger.a(TAG, new StringBuilder()
                .append("initReceiveKey length ")
                .append(TextUtils.isEmpty(receiveKey) ? 0 : receiveKey.length())
                .toString());
    }

    /**
     * The next getKey, getRandomKey or getRandomNonce call creates fresh values; fixedKey is kept.
     */
    public static void resetKeyValue() {
        Logger.a(TAG, "resetKeyValue");
        secureKey = null;
        randomKey = null;
        randomNonce = null;
    }

    /**
     * Replaces the IV that initReceiveIv may have set; the key is then derived from this secret on
     * each getKey call with decryptResp false and a tag other than "MelsaRen".
     */
    public static void setSessionSecret(String sessionSecret, String receiveIv) {
        BackupCrypto.sessionSecret = sessionSecret;
        BackupCrypto.receiveIv = receiveIv;
    }

    /**
     * The second argument is the HMAC key and the first is the message hashed, despite the
     * parameter names.
     */
    public static String hmacSha256Hex(String keyHex, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec signingKey = new SecretKeySpec(content.getBytes("UTF-8"), "HmacSHA256");
        mac.init(signingKey);
        byte[] vectorBytes = mac.doFinal(keyHex.getBytes("UTF-8"));
        StringBuilder derivedKeyData = new StringBuilder();
        for (byte eachByte : vectorBytes) {
            // Each of the 32 digest bytes adds one hex digit, its high nibble: byte 0x3A becomes
            // 0x13A, text "13a", and characters 1 to 2 give "3", so the result is 32 characters
            // long.
            derivedKeyData.append(Integer.toHexString((eachByte & 0xFF) | 0x100).substring(1, 2));
        }
        return derivedKeyData.toString().toLowerCase();
    }

    /**
     * Pairs the cached secure key with the cached nonce, the same pair sent in generateKeyBundle.
     */
    public static String decryptWithSecureKey(String cipherText) {
        return decryptBase64(cipherText, getKey("MelsaRen", true), getRandomNonce());
    }

    /**
     * Uses the RSA-received key from getKey and the IV set by initReceiveIv or setSessionSecret.
     */
    public static String decryptWithReceiveKey(String cipherText) {
        return decryptBase64(cipherText, getKey("MelsaRen", false), receiveIv);
    }

    public static String encryptWithSecureKey(String plainText) {
        return encryptToBase64(plainText, getKey("MelsaRen", true), getRandomNonce());
    }

    public static String encryptWithReceiveKey(String plainText) {
        return encryptToBase64(plainText, getKey("MelsaRen", false), receiveIv);
    }

    public static String getReceiveIv() {
        return receiveIv;
    }

    public static String getReceiveKey() {
        return receiveKey;
    }
}

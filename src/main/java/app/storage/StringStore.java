/*
 * Stores strings in SharedPreferences, keeps a UUID encrypted with AES-CBC under a key that is the
 * SHA-256 hash of a key string, and keeps a plain backup copy of the UUID in a file under the
 * app's files directory. storeEncryptedUuid writes the ciphertext and its IV as two Base64 entries
 * in one preferences file; decrypt takes those two values and reverses the steps. cipher is shared
 * by both directions, so key derivation and transformation stay in step.
 */
package app.storage;

import android.content.Context;
import android.util.Base64;

import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文字列のストアと UUID の保存です (暗号化したものと、ファイルのバックアップ)。
 */
public class StringStore {

    private static final String backupFileName = "uuid";

    public static String readString(Context context, String name, String key) {
        // Returns null when the key is absent.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    // デバイストークン
    public static String readString(Context context, String key) {
        // Uses the preferences file named after the package.
        return readString(context, context.getPackageName(), key);
    }

    public static void writeString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // UUID を AES で暗号化し、復号に要る IV と一緒に保存します
    public static void storeEncryptedUuid(Context context, String uuid, String encryptedKey) {
        try {
            // 16 bytes is the AES block size that CBC needs for its IV; a fresh random IV on each
            // call makes the same UUID encrypt differently every time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] crypt = cipher(Cipher.ENCRYPT_MODE, encryptedKey, iv).doFinal(uuid.getBytes(StandardCharsets.UTF_8));
            String name = context.getString(R.string.uuid);
            // NO_WRAP keeps each value on one line, and decrypt decodes with the same flag.
            writeString(context, name, context.getString(R.string.access_key), Base64.encodeToString(crypt, Base64.NO_WRAP));
            writeString(context, name, context.getString(R.string.token_access_key), Base64.encodeToString(iv, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // On failure nothing is written and the error is only printed.
            e.printStackTrace();
        }
    }

    // 復号できなければ null
    public static String decrypt(Context context, String token, String crypt) {
        try {
            // token is the Base64 IV and crypt the Base64 ciphertext, as storeEncryptedUuid wrote
            // them.
            byte[] iv = Base64.decode(token, Base64.NO_WRAP);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, context.getString(R.string.encrypted_key), iv).doFinal(Base64.decode(crypt, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong key or damaged data usually fails the padding check and lands here.
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String encryptedKey, byte[] iv) throws GeneralSecurityException {
        // Hashing gives a 32-byte key whatever the string's length, which selects AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(encryptedKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static void writeBackupUuid(Context context, String uuid) throws IOException {
        // Opening without append overwrites any earlier backup.
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), backupFileName));
        try {
            out.write(uuid.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    // バックアップがなければ null
    public static String readBackupUuid(Context context) throws IOException {
        File file = new File(context.getFilesDir(), backupFileName);
        if (!file.exists()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[256];
            // read returns -1 at end of file, which ends the loop; chunks of up to 256 bytes are
            // gathered.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoded as UTF-8, matching writeBackupUuid.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}

/*
 * Encrypts and decrypts strings with AES under a key built once in the constructor from a
 * passphrase that ErrorReporter resolves from its string table. encrypt turns text into Base64
 * ciphertext and decrypt reverses that. Both use the same key field, so a value decrypts only
 * under a passphrase that resolves the same way. Each step updates a step counter, and any failure
 * is rethrown as a RuntimeException naming the class, the method and the last step reached.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private ErrorReporter reporter;
    private SecretKeySpec key;

    public Crypto(Context context) {
        reporter = new ErrorReporter(context);
        // The class and method labels are resolved from string table ids and appear in every error
        // message this object throws.
        reporter.setClassName(104);
        reporter.setMethodName(0);
        initKey();
    }

    private void initKey() {
        reporter.setMethodName(1);
        double lineNumber = 1;

        try {
            String password = reporter.resolveText(107);
            byte[] passwordBytes = password.getBytes("UTF-8");
            lineNumber = 2;
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            lineNumber = 3;
            byte[] keyBytes = sha.digest(passwordBytes);
            lineNumber = 4;
            // SHA-1 yields 20 bytes, and keeping the first 16 gives a 128-bit AES key.
            keyBytes = Arrays.copyOf(keyBytes, 16);
            lineNumber = 5;
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (Exception e) {
            throw new RuntimeException(reporter.describeError(lineNumber, e));
        }
    }

    public String decrypt(String value) {
        // The method label is stored on the shared reporter, so it names whichever of decrypt or
        // encrypt ran last.
        reporter.setMethodName(106);
        double lineNumber = 1;

        try {
            // Input is expected in the form encrypt returns, which is Base64 of the ciphertext.
            byte[] decodedValue = Base64.decode(value, Base64.DEFAULT);
            lineNumber = 2;
            Cipher cipher = Cipher.getInstance("AES");
            lineNumber = 3;
            cipher.init(Cipher.DECRYPT_MODE, key);
            lineNumber = 4;
            // A wrong key or damaged ciphertext normally fails here with a padding error, which is
            // reported as step 4.
            byte[] decryptedBytes = cipher.doFinal(decodedValue);
            lineNumber = 5;
            String decryptedText = new String(decryptedBytes);
            return decryptedText;
        } catch (Exception e) {
            throw new RuntimeException(reporter.describeError(lineNumber, e));
        }
    }

    public String encrypt(String value) {
        reporter.setMethodName(105);
        double lineNumber = 1;

        try {
            Cipher cipher = Cipher.getInstance("AES");
            lineNumber = 2;
            cipher.init(Cipher.ENCRYPT_MODE, key);
            lineNumber = 3;
            // The text is encoded with the platform default charset, which matches the plain new
            // String call in decrypt.
            byte[] encryptedBytes = cipher.doFinal(value.getBytes());
            lineNumber = 4;
            String encodedValue = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            return encodedValue;
        } catch (Exception e) {
            throw new RuntimeException(reporter.describeError(lineNumber, e));
        }
    }
}

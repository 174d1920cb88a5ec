/*
 * Wraps an AES/CBC/PKCS7 key held in the Android Keystore under one fixed alias. createKey must
 * run first to generate it. encrypt then loads that key, encrypts the application's secret from
 * getKey() and leaves the ciphertext and generated IV in this object's fields, and the static
 * decrypt takes those two arrays back to recover the plaintext. Because the key demands user
 * authentication, encrypt and decrypt succeed only within two seconds of the user authenticating.
 */
package app.scan;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.calvonor.idqconnect.app.IdqConnectApplication;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class KeystoreUtil {

    /**
     * Output of encrypt; both arrays must be kept together, since decrypt needs the exact IV used
     * for this ciphertext.
     */
    public byte[] encryptedData;
    public byte[] iv;

    public static void createKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // The key works in both directions but only for CBC with PKCS7 padding; any other
            // transformation is rejected at cipher init, and each use needs an authentication no
            // older than 2 seconds.
            keyGenerator.init(new KeyGenParameterSpec.Builder("idq_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(2)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException
                | NoSuchProviderException
                | KeyStoreException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException e) {
            Log.e("KeystoreUtil", "Failed to create a symmetric key", e);
            throw new RuntimeException("Failed to create a symmetric key", e);
        }

    }

    public void encrypt() throws InvalidKeyException, KeyStoreException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("idq_key", null);

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES+ "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // No IV is passed, so the cipher generates a random one, which is read back next.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
            // PKCS7 always adds 1 to 16 bytes: a 20-byte secret becomes 32 bytes of ciphertext,
            // and a 32-byte one becomes 48.
            encryptedData = cipher.doFinal(IdqConnectApplication.getKey());

        } catch (InvalidKeyException | KeyStoreException e) {
            // InvalidKeyException covers the case where the user has not authenticated recently
            // enough; it reaches the caller unwrapped so it can be handled apart from the other
            // failures, which are logged and wrapped.
            throw e;

        } catch (BadPaddingException | IllegalBlockSizeException
                | NoSuchAlgorithmException
                | NoSuchPaddingException | IOException
                | InvalidParameterSpecException
                | UnrecoverableKeyException
                | CertificateException e) {

            Log.e("KeystoreUtil", "Failed to encrypt secure credential", e);
            throw new RuntimeException(e);
        }
    }

    public static byte[] decrypt(byte[] encryptedData, byte[] iv) throws InvalidKeyException, KeyStoreException, UnrecoverableKeyException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey)keyStore.getKey("idq_key", null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // The IV must be the one saved by encrypt; a wrong IV garbles the first 16-byte block,
            // while a wrong key or damaged ciphertext usually fails the padding check and ends up
            // as a RuntimeException.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(encryptedData);
        } catch (InvalidKeyException | KeyStoreException | UnrecoverableKeyException e) {
            throw e;

        } catch (BadPaddingException | IllegalBlockSizeException |
                NoSuchAlgorithmException | NoSuchPaddingException |
                IOException |
                InvalidAlgorithmParameterException |
                CertificateException e) {

            Log.e("KeystoreUtil", "Failed to decrypt secure credential", e);
            throw new RuntimeException(e);
        }
    }
}

/*
 * Holds a ciphertext together with the IV needed to decrypt it.
 */
package app.scan;

public class EncryptedData {

    public EncryptedData(byte[] ciphertext, byte[] iv) {
        this.ciphertext = ciphertext;
        this.iv = iv;
    }

    public byte[] ciphertext;
    public byte[] iv;
}

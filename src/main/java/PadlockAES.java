import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;

/**
 * The AES half of the padlock: serialized objects are encrypted with a symmetric key, using
 * BlueBookIO.TRANSFORMATION. A cipher failure, such as a wrong key, is rethrown unchecked.
 */
public class PadlockAES {

    /**
     * Makes a new random AES-128 key, small enough for PadlockRSA's 1024-bit key to seal.
     * @return the new symmetric key
     */
    public static SecretKey getSymmetricKey() {
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            // 128 bits gives a 16-byte key, the same length Encryptor cuts key strings to.
            keygen.init(128);
            return keygen.generateKey();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializes the object, encrypts it and writes it to saveFile, creating missing parent
     * directories.
     * @param object	the object to encrypt
     * @param key	the symmetric key
     * @param saveFile	the File in which to save the encrypted data
     */
    public static void encryptToFile(Serializable object, SecretKey key, File saveFile) throws IOException {
        byte[] data = SerializationUtils.serialize(object);
        // The cipher runs before the write starts, so a cipher failure leaves any existing file as
        // it was.
        FileUtils.writeByteArrayToFile(saveFile, crypt(Cipher.ENCRYPT_MODE, key, data));
    }

    /**
     * Reads and decrypts a file written by encryptToFile.
     * @param file	the File to decrypt
     * @param key	the symmetric key
     * @return the serialized bytes of the object
     */
    public static byte[] decryptFromFile(File file, SecretKey key) throws IOException {
        byte[] data = FileUtils.readFileToByteArray(file);
        // The whole file is held in memory while it is decrypted.
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) {
        try {
            // A new Cipher on every call, so no cipher state carries over between calls.
            Cipher cipher = Cipher.getInstance(BlueBookIO.TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Unchecked, so callers declare only IOException; Encryptor's catch blocks let it
            // through.
            throw new RuntimeException(e);
        }
    }

}

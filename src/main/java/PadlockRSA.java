import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Keys are stored as Java-serialized key objects, not as encoded bytes. They are read back with
 * ObjectInputStream.
 */
public class PadlockRSA {
    
    /**
     * Generates a new RSA keypair and saves them to files in
     * the "./keys" directory.
     * @param pubKeyFilename	Filename to save the public key
     * @param privKeyFilename	Filename to save the private key
     */
    public static void generateKeys (String pubKeyFilename, String privKeyFilename) {
        KeyPair key_pair;
        
        try {
            KeyPairGenerator keygen= KeyPairGenerator.getInstance("RSA");
            // A 1024-bit modulus gives 128-byte ciphertext. That is the size of the stored AES key
            // file.
            keygen.initialize(1024);
            
            key_pair = keygen.generateKeyPair();
            
            //Save the public and private keys to files
            File publicKeyFile = new File("./keys/" + pubKeyFilename);
            File privateKeyFile = new File("./keys/" + privKeyFilename);
            ObjectOutputStream publicOS = new ObjectOutputStream(new FileOutputStream(publicKeyFile));
            publicOS.writeObject(key_pair.getPublic());
            publicOS.close();
            ObjectOutputStream privateOS = new ObjectOutputStream(new FileOutputStream(privateKeyFile));
            privateOS.writeObject(key_pair.getPrivate());
            privateOS.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }        

    }
    
    /**
     * Reads public key object from file
     * 
     * @param pubKeyFilename	Filename of the public key
     * @return public key object
     */
    private static PublicKey loadPublicKey(String pubKeyFilename) {
        PublicKey publicKey = null;
        ObjectInputStream inputStream = null;

        try {
            // read the public key from the file
            inputStream = new ObjectInputStream(new FileInputStream(pubKeyFilename));
            publicKey = (PublicKey) inputStream.readObject();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }
    
    /**
     * Reads private key object from file
     * 
     * @param privKeyFilename	Filename of the private key
     * @return private key object
     */
    private static PrivateKey loadPrivateKey(String privKeyFilename) {
        PrivateKey privateKey = null;
        ObjectInputStream inputStream = null;

        try {
            // read the private key from the file
            inputStream = new ObjectInputStream(new FileInputStream(privKeyFilename));
            privateKey = (PrivateKey) inputStream.readObject();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privateKey;
    }
    
    /**
     * Asymmetrically decrypts bytes with the supplied private key
     * 
     * @param privKeyFilename	Filename of the private key
     * @param text	The bytes that are to be decrypted
     * @return the decrypted bytes, or null on failure
     */
    public static byte[] decrypt (byte[] text, String privKeyFilename){
        // A missing or unreadable key makes init throw. That is caught, so the result is null.
        byte[] plaintext = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            PrivateKey privateKey = loadPrivateKey(privKeyFilename);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            plaintext = cipher.doFinal(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plaintext;
    }
    
    /**
     * Encrypts bytes with an RSA public key
     * 
     * @param pubKeyFilename	Filename of the public key
     * @param text	The bytes of the encoded object that is to be encrypted
     * @return the encrypted bytes, or null on failure
     */
    
    public static byte[] encrypt(byte text[], String pubKeyFilename){
        // Only prints a warning; encryption is still attempted. 128 bytes is the modulus size of a
        // 1024-bit key.
        if (text.length > 128) {
            System.out.println("TOO Long");
        }
        byte[] ciphertext = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            PublicKey publicKey = loadPublicKey(pubKeyFilename);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            ciphertext = cipher.doFinal(text);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ciphertext;
    }

}

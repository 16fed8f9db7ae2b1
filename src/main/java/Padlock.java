import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.TreeMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

/**
 * Hybrid scheme: the data is sealed with a fresh AES key, and that key is sealed with RSA. Key
 * files live under ./keys, relative to the working directory.
 */
public class Padlock {

    /**
     * Encrypts a serializable object to a file with a newly generated symmetric key, and saves that key encrypted with RSA, so it can only be decrypted using the RSA private key.
    * @param object			the object, typically of type EncryptedData, to be encrypted and written to the file
    * @param symKeyFilename the filename for the encoded symmetric key in the "./keys" directory 
    * @param pubKeyFilename the filename for the public key used for encrypting the symmetric key in the "./keys" directory 
    * @param saveFile       the File in which to save the encrypted data
     */
    
    public static void encryptToFile(Serializable object, String symKeyFilename, String pubKeyFilename, File saveFile) {
	    // Each call makes a new AES key and overwrites symKeyFilename. Files encrypted earlier
	    // under that name then no longer match the stored key.
	    SecretKey sym_key = PadlockAES.getSymmetricKey();
	    byte[] enc = PadlockRSA.encrypt(sym_key.getEncoded(), "./keys/" + pubKeyFilename);
        try {
            // The key file is written before the data file. If writing the data fails, the old key
            // is already replaced.
            FileUtils.writeByteArrayToFile(new File("./keys/" + symKeyFilename), enc);
            PadlockAES.encryptToFile(object, sym_key, saveFile);
        } 
        catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
    
    
    
    /**
     * Decrypts an object in a file using an encrypted symmetric key and an RSA private key
     * @param file the File to decrypt
     * @param symKeyFilename the filename for the encoded symmetric key in the "./keys" directory 
     * @param privKeyFilename the filename for the private key used for decrypting the symmetric key in the "./keys" directory 
	 * @return the object deserialized from decrypted data in file
     */
    public static Object decryptFromFile(File file, String symKeyFilename, String privKeyFilename) {
    		try {
	    	   byte[] enc = FileUtils.readFileToByteArray(new File("./keys/" + symKeyFilename));
	    	   byte[] dec = PadlockRSA.decrypt(enc, "./keys/" + privKeyFilename);
	    	   // The RSA output is used directly as the AES key bytes. If RSA decryption failed,
	    	   // dec is null, and dec.length throws NullPointerException, which is not caught
	    	   // here.
	    	   SecretKey sym_key = new SecretKeySpec(dec, 0, dec.length, "AES");        	
	
		       return deserialize(PadlockAES.decryptFromFile(file, sym_key));
    		}
    		catch (IOException e) {
				throw new UncheckedIOException(e);
			}
    }
	
    /**
     * Any read or class-resolution failure is rethrown unchecked.
     */
    private static Object deserialize(byte[] data) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ObjectInputStream is = new ObjectInputStream(in);
            return is.readObject();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Round-trip demo. It overwrites the three key files in ./keys, which must already exist, and
     * writes padlock_test.blb to the working directory.
     */
    public static void main(String[] args) {
        TreeMap<String,String> test = new TreeMap<String, String>();
        
        String pubKeyFilename = "student_name.pub";
        String privKeyFilename = "student_name.priv";
        String symKeyFilename = "aes.enc";
        
        PadlockRSA.generateKeys(pubKeyFilename, privKeyFilename);
        
        test.put("Test 1", "hola");
        test.put("Test 2", "bonjour");
        test.put("Test 3", "\u0633\u0644\u0627\u0645");
        
        encryptToFile(test, symKeyFilename, pubKeyFilename, new File("padlock_test.blb"));
        @SuppressWarnings("unchecked")
		TreeMap<String,String> fromFile = (TreeMap<String,String>)decryptFromFile(new File("padlock_test.blb"), 
        		symKeyFilename, privKeyFilename);
        
        for (String key : fromFile.keySet()) {
            System.out.println(key + ", " + fromFile.get(key));
        }
    }
}

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Encrypts the exam data, backups and answers with a key string. The AES key is the first 16
 * bytes of the string, zero-padded when it is shorter. IO errors are printed, not thrown; a wrong
 * key throws unchecked, which EncryptedData and EncryptedBackup take as an incorrect code.
 */
public class Encryptor {

	public static void encryptToFile(Serializable object, String key, File file) {
		try {
			PadlockAES.encryptToFile(object, makeKey(key), file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file can't be read.
	 */
	public static Object decryptFromFile(File file, String key) {
		try {
			// A wrong key fails unchecked here, in the cipher or in deserializing.
			return SerializationUtils.deserialize(PadlockAES.decryptFromFile(file, makeKey(key)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec makeKey(String key) {
		// Cut or zero-padded to exactly 16 bytes, so only the first 16 UTF-8 bytes count:
		// "exam-key-16-byte insects" opens what "exam-key-16-byte" sealed.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		return new SecretKeySpec(keyBytes, "AES");
	}

}

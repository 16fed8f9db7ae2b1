/*
 * Serializable container for the exam's files, keyed by directory name and then file name, and
 * decrypted as a whole from examData.blb. The accessors turn single directories into what the exam
 * needs. problemHtml and starterCode become text keyed by base name, and img becomes decoded
 * images. keys/padlock.txt gives the key used to encrypt answers.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * EncryptedData.java 
 * 
 * Holds the exam files in memory, grouped by directory.
 * 
 */
public class EncryptedData implements Serializable {

	private static final long serialVersionUID = -980869527802418549L;
	/**
	 * Directory name to file name to raw bytes; the accessors read the problemHtml, starterCode,
	 * img and keys entries.
	 */
	Map<String, Map<String, byte[]>> examData;

	public EncryptedData() {
		this.examData = new TreeMap<>();
	}

	public static EncryptedData fromFile(String key) {
		// The file is looked up relative to the working directory; a null result from decryption
		// passes through as null.
		Object data = Encryptor.decryptFromFile(new File("examData.blb"), key);
		if (data == null) {
			return null;
		} else {
			return (EncryptedData) data;
		}
	}

	public static boolean isKeyCorrect(String key) {
		try {
			EncryptedData none = (EncryptedData) Encryptor.decryptFromFile(new File("examData.blb"), key);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * For debugging: prints out the stored directories and the file names in each.
	 */
	public void sanityCheck() {
		for (String dir : examData.keySet()) {
			System.out.println(dir);
			for (String fileName : examData.get(dir).keySet()) {
				System.out.println("   " + fileName);
			}
		}
	}

	public void addDir(String dirName, Map<String, byte[]> dirData) {
		// A directory with the same name is replaced, not merged.
		examData.put(dirName, dirData);
	}

	/**
	 * Returns a map of problem name -> problem description.
	 */
	public TreeMap<String, String> getProblemDescriptions() {
		Map<String, byte[]> source = examData.get("problemHtml");
		TreeMap<String, String> problemDescriptions = new TreeMap<>();
		for (String key : source.keySet()) {
			// The id is the text before the first dot, e.g. q1.txt gives q1, which lets
			// descriptions and starter code share ids; files with the same base name overwrite
			// each other.
			String[] parts = key.split("\\.");
			String name = parts[0];
			// Bytes are decoded with the platform default charset.
			String value = new String(source.get(key));
			problemDescriptions.put(name, value);
		}
		return problemDescriptions;
	}

	public TreeMap<String, String> getStarterCode() {
		Map<String, byte[]> source = examData.get("starterCode");
		TreeMap<String, String> starterCode = new TreeMap<>();
		for (String key : source.keySet()) {
			String[] parts = key.split("\\.");
			String name = parts[0];
			String value = new String(source.get(key));
			starterCode.put(name, value);
		}
		return starterCode;
	}
	
	public TreeMap<String, BufferedImage> getImageData() {
		Map<String, byte[]> source = examData.get("img");
		TreeMap<String, BufferedImage> imgData = new TreeMap<>();
		for (String key : source.keySet()) {
			byte[] imgByte = source.get(key);
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(imgByte));
				if(img != null) {
					// ImageIO.read returns null for bytes it cannot decode, so those entries are
					// dropped; images keep their full file names as keys.
					imgData.put(key, img);
				}
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		return imgData;
	}

	/**
	 * Note that the key is read in RAW as a txt file.
	 */
	public String getPadlockKey() {
		Map<String, byte[]> source = examData.get("keys");
		byte[] padlockBytes = source.get("padlock.txt");
		// trim drops surrounding whitespace, such as a trailing newline, which would otherwise
		// become part of the key.
		return new String(padlockBytes).trim();
	}

}

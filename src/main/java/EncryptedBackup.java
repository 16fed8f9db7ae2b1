/*
 * Finds the newest timestamped backup file in the backup directory and decrypts it with a given
 * key, either to return the saved answer map or to test whether the key opens it.
 */
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JFileChooser;

public class EncryptedBackup {
	
	private static JFileChooser fileChooser = new JFileChooser();
	
	public static TreeMap<String,String> fromFile(String key) {
		File selectedBackup = getLastBackup();
		Object data = Encryptor.decryptFromFile(selectedBackup, key);
		if(data == null) {
			return null;
		}else {
			return (TreeMap<String,String>) data;
		}
	}
	
	/**
	 * Reports the key as correct when decryption and the cast throw nothing; the decrypted result
	 * is discarded.
	 */
	public static boolean isKeyCorrect(String key) {
		try {
			File lastBackup = getLastBackup();
			System.out.println(lastBackup);
			TreeMap<String,String> none = (TreeMap<String,String>) Encryptor.decryptFromFile(lastBackup, key);
			return true;
		}catch(Exception e) {
			return false;
		}
	}
	
	private static File getLastBackup() {
		File backupDir = new File(Constants.BACKUP_DIR_NAME);
		File lastBackup = null;
		Date maxDate = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		// Each name is reduced to its timestamp by removing .blb and soln-, then parsed with the
		// pattern saveLocalBackup writes; names that fail to parse are printed and skipped.
		for(File f:backupDir.listFiles()) {
			String name = f.getName();
			if(name.endsWith(".blb")) {
				name = name.replace(".blb", "");
				name = name.replace("soln-", "");
				try {
					Date d = format.parse(name);
					// Only a strictly later date replaces the current pick, so equal timestamps
					// keep the file listed first; with no match the method returns null.
					if(maxDate == null || d.after(maxDate)) {
						maxDate = d;
						lastBackup = f;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return lastBackup;
	}
	
}

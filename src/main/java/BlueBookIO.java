/*
 * Gathers the file, clipboard, battery and upload work used by the exam controller. Answer maps
 * are encrypted with the exam's padlock key, either into timestamped files under backup or into
 * the final answer file. submitToAFS later uploads the final answer and trajectory files over SFTP
 * under the user's name. Battery level comes from running an OS-specific command chosen by os.name
 * and pulling digits out of its text output; I/O and parse failures surface as unchecked
 * exceptions for the caller to handle.
 */
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;

/**
 * BlueBookIO
 * 
 * provides functions for getting diagnostic/backup data and putting it in the right places
 * 
 */
public class BlueBookIO {
	
	private static final String STARTER_CODE_DIR = "examData/starterCode";
	private static final String PROBLEM_HTML_DIR = "examData/problemHtml";
	private static final String BACKUP_DIR = "backup";
	public static final byte[] SECRET_KEY = "PLACEHOLDER_KEY".getBytes();
	public static final String TRANSFORMATION = "AES";
	
	/**
	 * Authenticates with the given password, checking the host against known_hosts in the user's
	 * home directory, then uploads both files; a failed connect disconnects the session before
	 * rethrowing.
	 */
	public static void submitToAFS(String username, String password) throws JSchException {
		JSch jsch = new JSch();
		jsch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
		Session session=jsch.getSession(username, "exam-host.example", 22);
		Properties config = new Properties();
		config.put("PreferredAuthentications",
	              "publickey,keyboard-interactive,password");
		session.setConfig(config);
		session.setPassword(password);
		try {
			session.connect();
		}catch(JSchException e) {
			session.disconnect();
			throw e;
		}
		Channel channel=session.openChannel("sftp");
		channel.connect();
		ChannelSftp sftp=(ChannelSftp)channel;
		String finalAnswerSrc = Constants.FINAL_ANSWER_FILE_NAME;
		// Destinations are the submit directory plus the user name, e.g. user abc gets
		// ANSWER_SUBMIT_PATH + abc.blb, so each path constant must end in a slash.
		String finalAnswerDest = Constants.ANSWER_SUBMIT_PATH + username + ".blb";
		String trajectorySrc = Constants.TRAJECTORY_FILE_NAME;
		String trajectoryDest = Constants.TRAJECTORY_SUBMIT_PATH + username + ".blb";
		try {
			scp(sftp, finalAnswerSrc, finalAnswerDest);
			scp(sftp, trajectorySrc, trajectoryDest);
		} finally {
			sftp.disconnect();
			session.disconnect();
		}
	}
	
	private static void scp(ChannelSftp sftp, String fileSource, String fileDestination)
			throws JSchException {
		try {
			sftp.put(fileSource, fileDestination);
		}catch(SftpException e) {
			// Only the message survives; the SftpException itself is not attached as a cause.
			throw new JSchException(e.getMessage());
		}
	}
	
	public static void saveLocalBackup(TreeMap<String,String> studentSolutions, String key) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		String timeStamp = format.format(new Date());
		// Names follow soln-yyyy.MM.dd.HH.mm.ss.blb, the pattern EncryptedBackup parses to find
		// the newest file; two saves within the same second target the same name.
		String fileName = "soln" + "-" + timeStamp + ".blb";
		File file = new File(BACKUP_DIR, fileName);
		Encryptor.encryptToFile(studentSolutions, key, file);
	}
	
	public static void saveFinalAnswers(TreeMap<String,String> studentSolutions, String key) {
		File file = new File(Constants.FINAL_ANSWER_FILE_NAME);
		Encryptor.encryptToFile(studentSolutions, key, file);
		// The trajectory is saved with the same key after the answers file is written.
		Trajectory.saveTrajectory(key);
	}
	
	public static void clearClipboard() {
		StringSelection stringSelection = new StringSelection("");
		// Replacing the contents with an empty text selection drops whatever was copied before the
		// exam started.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents( stringSelection, null);
	}
	
	public static void saveObject(Serializable object, File file) {
		try {
			byte[] objBytes = SerializationUtils.serialize(object);
			// Parent directories are created before writing; an IOException is only printed, so
			// callers cannot tell the write failed.
			FileUtils.forceMkdirParent(file);
			FileUtils.writeByteArrayToFile(file, objBytes);
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static double getBatteryLife() {
		if(isPC()) {
			return getBatteryLifePC();
		}else if(isMac()) {
			return getBatteryLifeMac();
		}else {
			// Any OS whose name starts with neither windows nor mac takes the Linux path.
			return getBatteryLifeLinux();
		}
	}	
	/**
	 * Exception occurs when there is no battery or the command cannot run
	 */
	private static double getBatteryLifeLinux() {
		try {
	        // the command uses backticks and pipes, so it has to run in a shell
	        Process process = Runtime.getRuntime().exec(new String[] {"sh", "-c",
	        		"upower -i `upower -e | grep 'BAT'` | grep percentage"});
	        String output = getOutput(process);
	        String numStr = "";
	        // Every digit in the output is joined, so a line such as percentage: 87% yields 87;
	        // output without digits makes parseDouble throw NumberFormatException.
	        for (int i = 0; i < output.length(); i++) {
	            if (Character.isDigit(output.charAt(i))) {
	                numStr += output.charAt(i);
	            }
	        }
	        return Double.parseDouble(numStr);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
	
	private static double getBatteryLifePC() {
		try {
	        Process process = Runtime.getRuntime().exec("WMIC path Win32_Battery get EstimatedChargeRemaining");
	        String output = getOutput(process);
	        String numStr = "";
	        // Same digit scan as the Linux path, applied to the whole command output.
	        for (int i = 0; i < output.length(); i++) {
	            if (Character.isDigit(output.charAt(i))) {
	                numStr += output.charAt(i);
	            }
	        }
	        return Double.parseDouble(numStr);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
	
	private static double getBatteryLifeMac() {
		try {
	        Process process = Runtime.getRuntime().exec("pmset -g batt");
	        String output = getOutput(process);
	        String[] parts = output.split("%");
	        String numStr = "";
	        // Only the text before the first % is used, scanned backward while characters are
	        // digits, so text ending in 87 right before the % yields 87.
	        for(int i = parts[0].length() - 1; i >= 0; i -= 1) {
	        	char curr = parts[0].charAt(i);
	        	if(Character.isDigit(curr)) {
	        		numStr = curr + numStr;
	        	}else {
	        		break;
	        	}
	        }
	        return Double.parseDouble(numStr);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
	
	private static boolean isPC() {
		String osName = System.getProperty("os.name").toLowerCase();
		return osName.startsWith("windows");
	}
	
	private static boolean isMac() {
		String osName = System.getProperty("os.name").toLowerCase();
		return osName.startsWith("mac");
	}
	
	private static String getOutput(Process process) throws IOException {
		BufferedReader reader =  new BufferedReader(new InputStreamReader(process.getInputStream()));
        String output = "";
        // Reads standard output to end of stream, appending a newline after each line, then closes
        // all three process streams.
        while(true) {
        	String line = reader.readLine();
        	if(line == null) {
        		break;
        	}
        	output += line + "\n";
        }
        reader.close();
        process.getErrorStream().close();
        process.getOutputStream().close();
        return output;
	}
	
	
}

/**
 * Contains most key constants for the entire app.
 * 
 */
public class Constants {
	public static final String KEY = "PLACEHOLDER_KEY";
	public static final String EXAM_NAME = "CS106B Final Exam";
	public static final String SUBMIT_ROOT =
			"/afs/files.example/class/exam/FinalSummer2017/";
	public static final String SUBMISSION_RETURN_PATH = "/afs/files.example/class/exam/submissions/FinalSummer2017/";
	/**
	 * Three hours; BlueBook and CrashRecovery turn it into 10,800,000 ms when computing time left.
	 */
	public static final int EXAM_LENGTH_MINS = 3 * 60;
	public static final String EXAM_DATA_LOCATION = "../Exams/Final/BlueBook_Final_examData/";
	public static final String EXAM_DATA_OUTPUT_LOCATION = "../Exams/Final/BlueBook_Final_Regular/";
	public static final String TRAJECTORY_SUBMIT_PATH =
			"/afs/files.example/class/exam/FinalSummer2017/full/"; 
	/**
	 * submitToAFS appends the user name and .blb, so these paths need their trailing slash.
	 */
	public static final String ANSWER_SUBMIT_PATH =
			"/afs/files.example/class/exam/FinalSummer2017/answers/"; 
	public static final String SUBMISSION_TO_JSON_PATH = "";
	public static final String FONT = "Arial";
	public static final String HOST = "exam-host.example";
	public static final String EXAM_SALT = "PLACEHOLDER_SALT";
	public static final boolean IGNORE_SPLASH = false;
	public static final int EDITOR_FONT_SIZE = 15; // lower dpi screen is fine
	public static final boolean SYNTAX_HIGHLIGHT = true;
	/**
	 * When false, makeFullScreen shows the frame at 800x600 and leaveFullScreen does nothing.
	 */
	public static final boolean FULL_SCREEN = true;
	
	/**
	 * Written by BlueBookIO.saveFinalAnswers in the working directory and uploaded by submitToAFS.
	 */
	public static final String FINAL_ANSWER_FILE_NAME = "finalAnswers.blb";
	public static final String PUBLIC_KEY_PATH = "./keys/";
	public static final String PRIVATE_KEY_PATH = "./keys/";
	public static final String AES_KEY_PATH = "./keys/";
	/**
	 * Period of BlueBook's backup timeline.
	 */
	public static final double SECS_PER_BACKUP = 25.0;
	public static final double SECS_PER_BATTERY_UPDATE = 60.0;
	
	/**
	 * Read by EncryptedBackup.getLastBackup; it must name the same directory BlueBookIO writes
	 * backups into.
	 */
	public static final String BACKUP_DIR_NAME = "backup";
	/**
	 * The local file submitToAFS uploads to TRAJECTORY_SUBMIT_PATH.
	 */
	public static final String TRAJECTORY_FILE_NAME = "work.blb";
	
	
	public static final String CRYPTO_SALT = "PLACEHOLDER_SALT";
	
	
	
	
	



}

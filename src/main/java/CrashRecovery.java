import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javafx.application.Platform;

/**
 * CrashRecovery.java
 * 
 * Overrides the BlueBook class in order to load in a backup instead of starting a new exam.
 */
public class CrashRecovery extends BlueBook implements ExamController, Runnable {

	private RestartView restartView;

	public void run() {
		BlueBookIO.clearClipboard();
		makeScene();
		final CrashRecovery controller = this;
		restartView = new RestartView(this);
		Platform.runLater(new Runnable() {
			public void run() {
				createViews(controller);
				mainPane.setCenter(restartView.getComponent());
			}
		});
	}
	
	/**
	 * Each starter-code problem gets its saved code. A problem absent from the backup gets null.
	 */
	public void restartExam(EncryptedData data, TreeMap<String,String> workInProgress) {
		List<String> problems = new ArrayList<>();
		problems.addAll(data.getStarterCode().keySet());
		// Get the restarter code.
		TreeMap<String,String> restarterCode = new TreeMap<>();
		for(String problemId:problems) {
			restarterCode.put(problemId, workInProgress.get(problemId));
		}
		// String student id is not needed.
		startExam(data,"", restarterCode);
		// Keep the data saved before the crash
		studentData = workInProgress;
		// Each restart adds one key, so earlier reload times are kept.
		studentData.put(getReloadTimeKey(workInProgress), "" + System.currentTimeMillis());
		// Start time gets calculated from the saved time left
		long msLeft = Long.parseLong(workInProgress.get("timeLeft"));
		long examLengthMs = Constants.EXAM_LENGTH_MINS * 60 * 1000;
		long timeElapsedMs = examLengthMs - msLeft;
		startTime = System.currentTimeMillis() - timeElapsedMs;
		setCodeEditorToCurrentProblem();
		heartbeatBarUpdate();
	}
	
	/**
	 * Returns the first unused key of "reloadTime-1", "reloadTime-2", and so on.
	 */
	private String getReloadTimeKey(TreeMap<String,String> workInProgress) {
		int index = 1;
		String key = "reloadTime" + "-" + index;
		while(workInProgress.containsKey(key)) {
			index += 1;
			key = "reloadTime" + "-" + index;
		}
		return key;
	}
	
	/**
	 * Main to start the crash restore routines
	 * @param args
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new CrashRecovery());
	}
	
}

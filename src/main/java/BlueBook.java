/*
 * Drives one exam session as a Swing frame that hosts a JavaFX scene, swapping the sign-in,
 * problem, done and submit views in the center of one BorderPane. startExam loads the problems
 * from the decrypted exam data and fixes the start time. It then starts two repeating JavaFX
 * timers: one snapshots every answer to an encrypted local backup, the other refreshes battery and
 * time left in the button bar and records the time left. Problem switches, timer saves and the
 * final save all go through synchronized methods. endExam stops backups, writes the final answers
 * and shows the submit view.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class BlueBook implements ExamController, Runnable {
	
	/**
	 * Metadata merged into every answer snapshot: startTime, studentId and, after the first
	 * heartbeat, timeLeft. It stays null until startExam replaces it with a fresh map.
	 */
	protected TreeMap<String, String> studentData = null;
	/**
	 * Problem ids in the sorted key order of the starter code; each one becomes a key in the
	 * answer map and is handed to the button bar.
	 */
	protected List<String> problemIds;
	private String padlockKey;
	private String currProblem;
	private ProblemCodeSplit problemCodeView;
	private DoneView doneView;
	private SubmitView submitView;
	private SplashView signinView;
	private ExamButtonBar buttonBar;
	/**
	 * True while the done view occupies the center; switchToProblem reads it to know whether the
	 * problem view must be put back.
	 */
	private boolean isOnSubmitSequence;
	protected long startTime;
	private Scene mainScene = null;
	protected BorderPane mainPane = null;
	private JFrame mainFrame;
	/**
	 * Kept as a field, unlike the bar timer, so endExam can stop it before the final save.
	 */
	private Timeline backupTimer;
	
	public void run() {
		BlueBookIO.clearClipboard();
		makeScene();
		final BlueBook controller = this;
		// The views are JavaFX nodes, so they are built on the JavaFX thread. This call must come
		// after makeScene, because creating the JFXPanel starts the JavaFX runtime.
		Platform.runLater(new Runnable() {
			public void run() {
				createViews(controller);
				mainPane.setCenter(signinView.getComponent());
			}
		});
	}
	
	public void switchToDone() {
		isOnSubmitSequence = true;
		mainPane.setCenter(doneView.getComponent());
	}
	
	public void switchToProblem(String problem) {
		makeCodeSwitch(problem);
		// The editor always moves to the new problem, but the center is only swapped back when the
		// done view was showing, since otherwise the problem view is already there.
		if (isOnSubmitSequence) {
			mainPane.setCenter(problemCodeView.getComponent());
		}
		isOnSubmitSequence = false;
	}
	
	public void startExam(EncryptedData examData, String studentIdStr) {
		TreeMap<String, String> starterCode = examData.getStarterCode();
		startExam(examData, studentIdStr, starterCode);
	}
	
	/**
	 * Needs createViews to have run, because problemCodeView is used directly. The starter code
	 * map decides which problems exist; CrashRecovery passes restored code here in place of the
	 * exam's own.
	 */
	public void startExam(EncryptedData examData, String studentIdStr, TreeMap<String, String> starterCode) {
		studentData = new TreeMap<>();
		problemIds = new ArrayList<>();
		TreeMap<String,String> problemDescription = examData.getProblemDescriptions();
		problemIds.addAll(starterCode.keySet());
		padlockKey = examData.getPadlockKey();
		problemCodeView.setImgData(examData.getImageData());
		problemCodeView.initialize(problemDescription, starterCode);
		// firstKey is the smallest id in sort order, so with ids p1 and p2 the exam opens on p1;
		// an empty starter map makes it throw NoSuchElementException.
		currProblem = starterCode.firstKey();
		buttonBar = new ExamButtonBar(this, problemIds);
		mainPane.setTop(buttonBar.getComponent());
		mainPane.setCenter(problemCodeView.getComponent());
		// The start time is fixed before the timers start, because every heartbeat computes time
		// left from it.
		startTime = System.currentTimeMillis();
		studentData.put("startTime", ""+startTime);
		studentData.put("studentId", studentIdStr);
		setCodeEditorToCurrentProblem();
		startHeartbeatTimers();
	}
	
	public void endExam() {
		// Stopping this first means no periodic backup runs after the final answers are collected.
		backupTimer.stop();
		// note synchronized
		saveFinalAnswers();
		// Clearing the top removes the button bar, so no problem can be reopened from the submit
		// view.
		mainPane.setTop(null);
		mainPane.setCenter(submitView.getComponent());
		// The frame is an AWT component, so leaving full screen is queued on the Swing event
		// thread rather than done on the JavaFX thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				leaveFullScreen();
			}
		});
	}
	
	// synchronized so the time left is not written while answers are being collected
	private synchronized void saveTimeLeft(long remainingMs) {
		studentData.put("timeLeft", ""+remainingMs);
	}
	
	// make sure backup and saveFinalAnswers do not race condition
	protected synchronized void setCodeEditorToCurrentProblem() {
		problemCodeView.setProblem(currProblem);
	}
	
	// make sure backup and saveFinalAnswers do not race condition
	private synchronized void backup() {
		TreeMap<String,String> answers = makeStudentAnswers();
		BlueBookIO.saveLocalBackup(answers, padlockKey);
	}
	
	// make sure backup and saveFinalAnswers do not race condition
	private synchronized TreeMap<String,String> makeStudentAnswers() {
		TreeMap<String,String> answers = new TreeMap<>();
		answers.putAll(studentData);
		for(String problemId:problemIds) {
			String code = problemCodeView.getCode(problemId);
			// Code is read back from the view for each problem id and stored under that id, so an
			// id equal to a metadata key such as timeLeft would replace that entry.
			answers.put(problemId, code);
		}
		return answers;
	}
	
	// make sure backup and saveFinalAnswers do not race condition
	private synchronized void saveFinalAnswers() {
		// The final answers are also written as one more timestamped backup, so the newest backup
		// matches the final answer file.
		TreeMap<String,String> answers = makeStudentAnswers();
		BlueBookIO.saveLocalBackup(answers, padlockKey);
		BlueBookIO.saveFinalAnswers(answers, padlockKey);
	}
	
	// make sure backup and saveFinalAnswers do not race condition
	private synchronized void makeCodeSwitch(String problem) {
		currProblem = problem;
		setCodeEditorToCurrentProblem();
	}
	
	protected void startHeartbeatTimers() {
		startBackupTimer();
		startBarUpdateTimer();
		// A KeyFrame fires only after its duration, so one update runs now to fill the bar without
		// waiting 25 seconds.
		heartbeatBarUpdate();
	}
	
	protected void startBarUpdateTimer() {
		// This timeline lives only in a local variable and refreshes the bar every 25 seconds
		// while it plays.
		Timeline updateTimer = new Timeline(new KeyFrame(
                Duration.seconds(25.0),
                new EventHandler<ActionEvent>() {

                    public void handle(ActionEvent event) {
                       heartbeatBarUpdate();
                    }
                }));
		updateTimer.setCycleCount(Timeline.INDEFINITE);
		updateTimer.play();
	}

	/**
	 * Backs up every SECS_PER_BACKUP seconds, 25 with the shown constant; Timeline handlers run on
	 * the JavaFX application thread.
	 */
	protected void startBackupTimer() {
		backupTimer = new Timeline(new KeyFrame(
                Duration.seconds(Constants.SECS_PER_BACKUP),
                new EventHandler<ActionEvent>() {

                    public void handle(ActionEvent event) {
                       backup();
                    }
                }));
        backupTimer.setCycleCount(Timeline.INDEFINITE);
        backupTimer.play();
	}
	
	
	protected void makeScene() {
        mainFrame = new JFrame(BlueBook.class.getName());
        Container container = mainFrame.getContentPane();
        container.setLayout(new BorderLayout());
        mainFrame.setDefaultCloseOperation(
               WindowConstants.EXIT_ON_CLOSE);
        // makeFullScreen runs before the panel is added, so the frame is already full screen, or
        // sized and visible, when the scene arrives.
        makeFullScreen();
        JFXPanel panel = new JFXPanel();
        mainPane = new BorderPane();
        
        
        mainScene = new Scene(mainPane);
        panel.setScene(mainScene);
        container.add(panel, BorderLayout.CENTER);
        container.doLayout();
	}

			
	protected void createViews(BlueBook controller) {
		signinView = new SplashView(controller);
		doneView = new DoneView(controller);
		submitView = new SubmitView(controller);
		problemCodeView = new ProblemCodeSplit();
		// A relative path resolves against this class's package, which for these default-package
		// classes is the classpath root; getClass() on CrashRecovery resolves the same way.
		String style = this.getClass().getResource("css/program.css").toExternalForm();
		mainScene.getStylesheets().add(style);
	}
	
	protected void makeFullScreen() {
		if (Constants.FULL_SCREEN) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gs = ge.getScreenDevices();
			// Only the first screen reported by the graphics environment is used, both here and in
			// leaveFullScreen.
			GraphicsDevice myDevice = gs[0];
			myDevice.setFullScreenWindow(mainFrame);
		} else {
			// Without full screen, the frame opens at the size leaveFullScreen gives it.
			mainFrame.setSize(800,600);
			mainFrame.setVisible(true);
		}
	}
	
	protected void leaveFullScreen() {
		if (!Constants.FULL_SCREEN) {
			return;
		}
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		GraphicsDevice myDevice = gs[0];
		myDevice.setFullScreenWindow(null);
		mainFrame.setSize(800,600);
	}
	
	
	protected void heartbeatBarUpdate() {
		// JavaFX has no battery functions, so the battery level is read by spawning processes.
		try {
			double batteryPct = BlueBookIO.getBatteryLife();
			buttonBar.setBattery(batteryPct);
		}catch(Exception e) {
			// Any failure, including Double.parseDouble throwing on output with no digits, shows a
			// full battery instead of leaving the bar stale.
			buttonBar.setBattery(100);
			System.out.println("Could not update battery.");
		}
		try {
			long currTime = System.currentTimeMillis();
			long elapsed = currTime - startTime;
			// 180 minutes gives 180*60*1000 = 10,800,000 ms, which fits in int arithmetic. Nothing
			// clamps remainingMs, so it goes negative past the limit.
			long totalTimeMs = Constants.EXAM_LENGTH_MINS * 60 * 1000;
			// For example, 600,000 ms elapsed leaves 10,800,000 - 600,000 = 10,200,000 ms.
			long remainingMs = totalTimeMs - elapsed; 
			buttonBar.setTimeLeft(remainingMs);
			// Recording the time left in studentData lets each backup carry it, and CrashRecovery
			// uses it to rebuild the start time.
			saveTimeLeft(remainingMs);
		}catch(Exception e) {
			System.out.println("Warning: " + e.getMessage());
		}
	}
	
	public static void main(String[] args) {
		// run builds a Swing frame, so it is queued on the AWT event thread.
		EventQueue.invokeLater(new BlueBook());
	}
}

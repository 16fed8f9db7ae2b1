/*
 * Drives the exam client (BlueBook) and the crash restart (CrashRecovery) through their JavaFX
 * screens, then checks the encrypted files they leave in the working folder. Each test starts from
 * the examData.blb that examFolder builds. Each test opens a window with open, which stores it in
 * the shared static book that all() searches. Fields are filled and buttons fired on the FX thread
 * through fx, and waitFor polls the screen until the next step has appeared. Backups, final
 * answers and work.blb are then decrypted with the padlock key and compared with what was typed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.zeroturnaround.zip.ZipUtil;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;

/**
 * The exam client and its crash restart, driven through their screens in the tests' working
 * folder (target/test-work).
 */
class ExamTest {

   /**
    * Exactly 16 bytes, so all of it becomes the AES key in Encryptor.makeKey.
    */
   static final String CODE = "exam-key-16-byte";
   /**
    * Stored in keys/padlock.txt with a trailing newline; backups and answers are decrypted with
    * this string.
    */
   static final String PADLOCK = "lockplease";
   /**
    * The window under test: all() searches its mainPane, and open replaces it.
    */
   static BlueBook book;

   @BeforeEach
   void examFolder() throws Exception {
      // Output of earlier tests is removed first, so checks on the backup folder and answer files
      // see only this test's files.
      FileUtils.deleteQuietly(new File("backup"));
      FileUtils.deleteQuietly(new File("finalAnswers.blb"));
      FileUtils.deleteQuietly(new File("work.blb"));
      EncryptedData data = new EncryptedData();
      // The img tag in q1 points at fig.png, which examShowsProblemsAndKeepsEachAnswer expects to
      // find inlined.
      data.addDir("problemHtml", Map.of("q1.html", "<p>One</p><img src=\"fig.png\">".getBytes(),
            "q2.html", "<p>Two</p>".getBytes()));
      data.addDir("starterCode", Map.of("q1.cpp", "// q1".getBytes(), "q2.cpp", "// q2".getBytes()));
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
      data.addDir("img", Map.of("fig.png", png.toByteArray()));
      data.addDir("keys", Map.of("padlock.txt", (PADLOCK + "\n").getBytes()));
      // Encrypted with CODE, so signing in with CODE opens it.
      Encryptor.encryptToFile(data, CODE, new File("examData.blb"));
   }

   @Test
   void signInChecksEachEntryThenOpensTheExam() throws Exception {
      // Each attempt below breaks one entry of an otherwise valid sign-in and expects its own red
      // message.
      open(new BlueBook());
      signIn("", "Ann", "adoe", true, CODE);
      assertEquals("Please enter a last name.", message());
      signIn("Doe", "Ann", "1doe", true, CODE);
      assertEquals("Please enter a valid sunetId, which is your axess username.", message());
      signIn("Doe", "Ann", "adoe", false, CODE);
      assertEquals("You must accept the honor code in order to take the exam.", message());
      signIn("Doe", "Ann", "adoe", true, "wrong");
      assertTrue(message().startsWith("Incorrect exam code."));
      // The upper-case code is expected to be accepted; the exam is open once a TextArea exists.
      signIn("Doe", "Ann", "adoe", true, CODE.toUpperCase());
      waitFor(() -> !all(TextArea.class).isEmpty());
      finish();
   }

   @Test
   void examShowsProblemsAndKeepsEachAnswer() throws Exception {
      startExam();
      // Waits until q1's img src has been replaced by a base64 PNG data URI, which shows the image
      // from the img folder was embedded.
      waitFor(() -> {
         Document doc = all(WebView.class).get(0).getEngine().getDocument();
         Element img = doc == null ? null : (Element) doc.getElementsByTagName("img").item(0);
         return img != null && img.getAttribute("src").startsWith("data:image/png;base64,");
      });
      fx(() -> editor().appendText(" one"));
      // Editors are kept per problem, so q2 shows its starter code and q1 keeps the appended text.
      click("q2");
      assertEquals("// q2", fx(() -> editor().getText()));
      click("q1");
      assertEquals("// q1 one", fx(() -> editor().getText()));
      assertEquals("Time left  3:00", fx(() -> label("Time left").getText()));
      finish();
   }

   @Test
   void backupIsWrittenEvery25Seconds() throws Exception {
      startExam();
      fx(() -> editor().appendText(" saved"));
      // examFolder deleted the backup folder, so this only succeeds once the running exam has
      // written a backup; 35 s leaves 10 s beyond the 25 s interval.
      waitFor(() -> EncryptedBackup.isKeyCorrect(PADLOCK), 35);
      TreeMap<String, String> backup = EncryptedBackup.fromFile(PADLOCK);
      assertEquals("// q1 saved", backup.get("q1"));
      assertTrue(backup.keySet().containsAll(List.of("q2", "studentId", "startTime", "timeLeft")));
      finish();
   }

   @Test
   void finishingWritesAnswersAndWork() throws Exception {
      startExam();
      fx(() -> editor().appendText(" done"));
      finish();
      TreeMap<String, String> answers = (TreeMap<String, String>) Encryptor.decryptFromFile(
            new File("finalAnswers.blb"), PADLOCK);
      assertEquals("// q1 done", answers.get("q1"));
      // studentId is one string with a Label:value line for each sign-in entry.
      assertEquals("Last:Doe\nFirst:Ann\nsunetId:adoe\n", answers.get("studentId"));
      assertTrue(answers.containsKey("startTime"));
      byte[] work = (byte[]) Encryptor.decryptFromFile(new File("work.blb"), PADLOCK);
      File unpacked = new File("unpacked");
      FileUtils.deleteQuietly(unpacked);
      ZipUtil.unpack(new ByteArrayInputStream(work), unpacked);
      // work.blb holds a zip whose entries carry the same names as the files in the backup folder.
      assertEquals(Set.of(new File("backup").list()), Set.of(unpacked.list()));
      assertTrue(fx(() -> button("Submit") != null));
   }

   @Test
   void submitWithoutTheHostSaysNotConnected() throws Exception {
      startExam();
      finish();
      fx(() -> {
         // Runs as a single FX task, so the status label is read only after Submit has been
         // handled.
         all(TextField.class).get(0).setText("adoe");
         button("Submit").fire();
      });
      // The status line is the last label of the submit screen.
      Label status = fx(() -> all(Label.class).get(all(Label.class).size() - 1));
      assertEquals("Can't submit. Not connected to the internet.", fx(status::getText));
      assertEquals(Color.RED, fx(status::getTextFill));
   }

   @Test
   void leavingFromTheSignInScreenEndsTheProgram() throws Exception {
      File folder = new File("leave");
      folder.mkdirs();
      String java = System.getProperty("java.home") + "/bin/java";
      // A separate JVM with the same classpath runs ExamTest.main in the folder leave, so a
      // System.exit ends only that child.
      Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            "ExamTest").directory(folder).inheritIO().start();
      assertTrue(child.waitFor(60, TimeUnit.SECONDS));
      // The child's main exits with 1 after 30 s; a 0 means pressing × ended the program first.
      assertEquals(0, child.exitValue());
   }

   /** The child of leavingFromTheSignInScreenEndsTheProgram: it presses × and waits. */
   public static void main(String[] args) throws Exception {
      // Runs in the child process started by leavingFromTheSignInScreenEndsTheProgram.
      open(new BlueBook());
      Platform.runLater(() -> button("×").fire());
      Thread.sleep(30000);
      System.exit(1);
   }

   @Test
   void crashRecoveryChecksKeysAndReopensTheNewestBackup() throws Exception {
      // Written out of time order: the 11.00.00 file is the newest by name though not written
      // last, so it is expected to be the one reopened.
      backup("2026.01.01.10.00.00", "// old", "10000000");
      backup("2026.01.01.11.00.00", "// newest", "3600000");
      backup("2026.01.01.09.00.00", "// older", "10700000");
      CrashRecovery recovery = new CrashRecovery();
      open(recovery);
      // The key checks are tried in turn: blank exam code, blank reboot key, wrong exam code, then
      // wrong reboot key.
      restart("", "lock");
      assertEquals("Ask a TA for the exam code.", message());
      restart(CODE, "");
      assertEquals("Have a TA input the reboot key.", message());
      restart("wrong", "lock");
      assertEquals("Incorrect exam code. Ask a TA for help.", message());
      restart(CODE, "wrong");
      assertEquals("Incorrect reboot code. Ask a TA for help.", message());
      restart(CODE, "LOCK");
      waitFor(() -> !all(TextArea.class).isEmpty());
      assertEquals("// newest", fx(() -> editor().getText()));
      // The newest backup's timeLeft of 3600000 ms is one hour, shown as 1:00.
      assertEquals("Time left  1:00", fx(() -> label("Time left").getText()));
      long timeLeft = Long.parseLong(recovery.studentData.get("timeLeft"));
      // The clock resumes from the backup's value and runs down, so less than 100 s may pass
      // before this check.
      assertTrue(timeLeft <= 3600000 && timeLeft > 3500000);
      // startTime and studentId come from the backup unchanged, not from a new sign-in.
      assertEquals("1000", recovery.studentData.get("startTime"));
      assertEquals("Last:Doe\n", recovery.studentData.get("studentId"));
      assertTrue(recovery.studentData.containsKey("reloadTime-1"));
      finish();
      // The last backup, written on finishing, is now the newest: a second crash adds reloadTime-2.
      open(recovery = new CrashRecovery());
      restart(CODE, "lock");
      waitFor(() -> !all(TextArea.class).isEmpty());
      assertTrue(recovery.studentData.keySet().containsAll(List.of("reloadTime-1", "reloadTime-2")));
      finish();
   }

   static void backup(String time, String q1, String timeLeft) {
      TreeMap<String, String> saved = new TreeMap<>(Map.of("q1", q1, "q2", "// q2",
            "studentId", "Last:Doe\n", "startTime", "1000", "timeLeft", timeLeft));
      // File names follow soln-<time>.blb in the backup folder, the pattern the restart picks the
      // newest from.
      Encryptor.encryptToFile(saved, PADLOCK, new File("backup/soln-" + time + ".blb"));
   }

   static void restart(String examKey, String rebootKey) throws Exception {
      fx(() -> {
         // Field 0 takes the exam code and field 1 the reboot key.
         all(TextField.class).get(0).setText(examKey);
         all(TextField.class).get(1).setText(rebootKey);
         button("Restart Exam").fire();
      });
   }

   static void startExam() throws Exception {
      open(new BlueBook());
      signIn("Doe", "Ann", "adoe", true, CODE);
      waitFor(() -> !all(TextArea.class).isEmpty());
   }

   static void signIn(String last, String first, String sunetId, boolean honor, String code)
         throws Exception {
      fx(() -> {
         List<TextField> fields = all(TextField.class);
         // Field order on the sign-in screen: last name, first name, sunetId, exam code; the first
         // CheckBox is the honor code.
         fields.get(0).setText(last);
         fields.get(1).setText(first);
         fields.get(2).setText(sunetId);
         fields.get(3).setText(code);
         all(CheckBox.class).get(0).setSelected(honor);
         button("Start Exam").fire();
      });
   }

   static void finish() throws Exception {
      click("I'm Done");
      click("Finish Exam");
   }

   static void open(BlueBook newBook) throws Exception {
      book = newBook;
      // The new window is started by running it on the AWT event thread; then the wait ends once
      // its first screen shows text fields.
      EventQueue.invokeAndWait(newBook);
      waitFor(() -> book.mainPane.getCenter() != null && !all(TextField.class).isEmpty());
   }

   static void click(String text) throws Exception {
      fx(() -> button(text).fire());
   }

   /** The red message under the form: the last red text on the screen. */
   static String message() throws Exception {
      return fx(() -> {
         // Stays null when no red text is shown.
         String last = null;
         for (Text text : all(Text.class)) {
            if (Color.RED.equals(text.getFill())) {
               last = text.getText();
            }
         }
         return last;
      });
   }

   static TextArea editor() {
      // Nodes are collected parent first, in child order, so this is the first TextArea on the
      // screen.
      return all(TextArea.class).get(0);
   }

   static Button button(String text) {
      // Returns null when no button has that text; label below throws instead.
      return all(Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElse(null);
   }

   static Label label(String start) {
      return all(Label.class).stream().filter(l -> l.getText().startsWith(start)).findFirst().get();
   }

   static <T extends Node> List<T> all(Class<T> type) {
      List<T> found = new ArrayList<>();
      collect(book.mainPane, type, found);
      return found;
   }

   private static <T extends Node> void collect(Node node, Class<T> type, List<T> found) {
      // Depth-first walk: the node itself is tested before its children, through every Parent.
      if (type.isInstance(node)) {
         found.add(type.cast(node));
      }
      if (node instanceof Parent) {
         for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
            collect(child, type, found);
         }
      }
   }

   static <T> T fx(Callable<T> call) throws Exception {
      // Scene nodes may only be touched on the FX thread, so the call runs there and this thread
      // waits up to 20 s; an exception in the call surfaces from get.
      FutureTask<T> task = new FutureTask<>(call);
      Platform.runLater(task);
      return task.get(20, TimeUnit.SECONDS);
   }

   static void fx(Runnable run) throws Exception {
      fx(() -> {
         run.run();
         return null;
      });
   }

   static void waitFor(Callable<Boolean> condition) throws Exception {
      waitFor(condition, 20);
   }

   static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
      long end = System.currentTimeMillis() + seconds * 1000L;
      // The condition itself runs on the FX thread, and is checked again every 200 ms until the
      // deadline makes the assertion fail.
      while (!fx(condition)) {
         assertTrue(System.currentTimeMillis() < end, "timed out");
         Thread.sleep(200);
      }
   }
}

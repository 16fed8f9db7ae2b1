/*
 * Runs the exam packer, the staff command-line tools and the padlock demo through their main
 * methods in the tests' working folder, as their users would. The run helper supplies standard
 * input and captures standard output, so each tool can be driven with typed answers and judged by
 * what it prints. Files the tools write are opened again with Encryptor or unpacked with ZipUtil
 * and compared with the input. ANSWERS stands in for a student's saved answers in each tool's
 * check.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JXTextPaneSerialization;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.zeroturnaround.zip.ZipUtil;

/**
 * The packer, the staff tools, the padlock demo and the small public calls, run in the tests'
 * working folder (target/test-work) as their users run them.
 */
class ToolsTest {

   static final String PADLOCK = "lockplease";

   /**
    * A TreeMap holding the same fields as the exam's answers, so the equality checks compare whole
    * maps.
    */
   static final TreeMap<String, String> ANSWERS = new TreeMap<>(Map.of("q1", "// answer one",
         "q2", "// answer two", "studentId", "Last:Doe\n", "startTime", "1000", "timeLeft", "5000"));

   @Test
   void makeExamDataPacksTheExamFolderSkippingBackupCopies() throws Exception {
      File source = new File("../Exams/Final/BlueBook_Final_examData");
      // Deleting the parent clears both the source folder and the Regular output beside it.
      FileUtils.deleteQuietly(source.getParentFile());
      write(source, "problemHtml/q1.html", "<p>One</p>");
      // The ~ copy must be left out: only q1 is expected in the result.
      write(source, "problemHtml/q1.html~", "<p>Old</p>");
      write(source, "starterCode/q1.cpp", "// q1");
      write(source, "keys/padlock.txt", PADLOCK + "\n");
      new File(source, "img").mkdirs();
      ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(source, "img/fig.png"));
      MakeExamData.main(new String[0]);
      EncryptedData data = (EncryptedData) Encryptor.decryptFromFile(
            new File("../Exams/Final/BlueBook_Final_Regular/examData.blb"), "exam-key-16-byte insects");
      assertEquals(Map.of("q1", "<p>One</p>"), data.getProblemDescriptions());
      assertEquals(Map.of("q1", "// q1"), data.getStarterCode());
      assertEquals(4, data.getImageData().get("fig.png").getWidth());
      assertEquals(PADLOCK, data.getPadlockKey());
      // The examKey property is expected to replace the default code; it is cleared in finally so
      // later tests see the default.
      System.setProperty("examKey", "staff-key-16byte");
      try {
         MakeExamData.main(new String[0]);
      } finally {
         System.clearProperty("examKey");
      }
      data = (EncryptedData) Encryptor.decryptFromFile(
            new File("../Exams/Final/BlueBook_Final_Regular/examData.blb"), "staff-key-16byte insects");
      assertEquals(Map.of("q1", "// q1"), data.getStarterCode());
   }

   @Test
   void examKeyIsTheCodesKeyAndAMissingFileGivesNull() {
      Encryptor.encryptToFile(new EncryptedData(), "exam-key-16-byte", new File("examData.blb"));
      // The file was written with the 16-byte code alone, and the longer string is expected to
      // pass.
      assertTrue(EncryptedData.isKeyCorrect("exam-key-16-byte insects"));
      assertFalse(EncryptedData.isKeyCorrect("wrong-key-16-byte insects"));
      new File("examData.blb").delete();
      assertNull(EncryptedData.fromFile("exam-key-16-byte insects"));
   }

   @Test
   void submissionReturnWritesPaperlessAndJson() throws Exception {
      File source = new File("subs");
      File dest = new File("returned");
      FileUtils.deleteQuietly(dest);
      dest.mkdirs();
      Encryptor.encryptToFile(ANSWERS, PADLOCK, new File(source, "adoe.blb"));
      // -p writes a text file per student; the padlock key is given on standard input.
      run(() -> SubmissionReturn.main(new String[] {"-p", "subs", "returned"}), PADLOCK);
      String text = FileUtils.readFileToString(new File(dest, "adoe_1/adoe.txt"), "UTF-8");
      // Each problem gets a centered name line, a row of = signs and a blank line, then the
      // answer.
      assertTrue(text.contains("                           q1\n"
            + "====================================================================\n\n// answer one\n\n"));
      assertTrue(text.contains("Last:Doe"));
      // The timing fields are left out of the text copy.
      assertFalse(text.contains("startTime") || text.contains("timeLeft"));
      run(() -> SubmissionReturn.main(new String[] {"-j", "subs", "returned"}), PADLOCK);
      JSONObject json = new JSONObject(FileUtils.readFileToString(new File(dest, "adoe.json"), "UTF-8"));
      // The JSON copy keeps every field, timing fields included.
      assertEquals(ANSWERS, new TreeMap<>(json.toMap()));
   }

   @Test
   void submissionReturnRefusesBadArguments() throws Exception {
      // An unknown flag and a missing argument both print usage; an absent source folder gives its
      // own message.
      assertTrue(run(() -> SubmissionReturn.main(new String[] {"-x", "subs", "returned"}), "")
            .startsWith("Incorrect input. Usage:"));
      assertTrue(run(() -> SubmissionReturn.main(new String[] {"-p", "subs"}), "")
            .startsWith("Incorrect input. Usage:"));
      assertTrue(run(() -> SubmissionReturn.main(new String[] {"-p", "missing", "returned"}), "")
            .startsWith("Specified directories not valid"));
   }

   @Test
   void unencryptBackupsOpensEachWorkFile() throws Exception {
      FileUtils.deleteQuietly(new File("backup"));
      FileUtils.deleteQuietly(new File("handedIn"));
      FileUtils.deleteQuietly(new File("submitted"));
      BlueBookIO.saveLocalBackup(ANSWERS, PADLOCK);
      Trajectory.saveTrajectory(PADLOCK);
      // The work file is handed in under the student's name, as the tool expects to find it.
      FileUtils.moveFile(new File("work.blb"), new File("handedIn/adoe.blb"));
      String name = new File("backup").list()[0];
      // Standard input answers two prompts: the padlock key, then the folder of handed-in files.
      run(() -> UnencryptBackups.main(new String[0]), PADLOCK + "\nhandedIn\n");
      // The zip from work.blb is unpacked into submitted/zips/adoe, keeping the backup's file
      // name.
      assertArrayEquals(new String[] {name}, new File("submitted/zips/adoe").list());
      byte[] plain = FileUtils.readFileToByteArray(new File("handedIn/adoe/" + name));
      // The copy in handedIn/adoe is decrypted but still serialized, so deserializing gives the
      // map back.
      assertEquals(ANSWERS, SerializationUtils.deserialize(plain));
   }

   @Test
   void unencrytSubmissionsPrintsEachAnswer() throws Exception {
      Encryptor.encryptToFile(ANSWERS, PADLOCK, new File("finalAnswers.blb"));
      String out = run(() -> UnencrytSubmissions.main(new String[0]), PADLOCK);
      assertTrue(out.contains("q1\n// answer one\n--\n"));
      // Each entry prints name, value and a -- line; studentId ends in a newline, hence the blank
      // line.
      assertTrue(out.contains("studentId\nLast:Doe\n\n--\n"));
   }

   @Test
   void padlockRoundTripsThroughRsaAndAes() throws Exception {
      // Padlock.main writes into keys, so the folder is recreated empty first.
      FileUtils.deleteQuietly(new File("keys"));
      new File("keys").mkdirs();
      String out = run(() -> Padlock.main(new String[0]), "");
      // The third line is non-ASCII, which is why run captures and decodes output as UTF-8.
      assertEquals("Test 1, hola\nTest 2, bonjour\nTest 3, \u0633\u0644\u0627\u0645\n", out);
   }

   @Test
   void smallPublicCalls() throws Exception {
      write(new File("zipme"), "a.txt", "hello");
      String zipped = new MakeExamData().zipIt(new File("zipme"));
      assertTrue(zipped.startsWith("PK") && zipped.contains("zipme/a.txt"));
      // zipIt returns the archive as a String of one char per byte, and ISO_8859_1 turns each char
      // back into that single byte.
      byte[] archive = zipped.getBytes(StandardCharsets.ISO_8859_1);
      assertEquals("hello", new String(ZipUtil.unpackEntry(new ByteArrayInputStream(archive), "zipme/a.txt")));

      EncryptedData data = new EncryptedData();
      data.addDir("keys", Map.of("padlock.txt", new byte[0]));
      // sanityCheck prints each folder name, then its files indented by three spaces.
      assertEquals("keys\n   padlock.txt\n", run(data::sanityCheck, ""));

      JLabel label = new JLabel();
      JXTextPaneSerialization.setWriteObjCounter(label, (byte) 3);
      assertEquals(3, JXTextPaneSerialization.getWriteObjCounter(label));
   }

   static void write(File folder, String name, String text) throws Exception {
      FileUtils.writeStringToFile(new File(folder, name), text, StandardCharsets.UTF_8);
   }

   interface Job {
      /**
       * Lets jobs throw checked exceptions, which Runnable does not allow.
       */
      void run() throws Exception;
   }

   /** Runs a job with the given standard input and returns what it printed. */
   static String run(Job job, String input) throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      try {
         job.run();
      } finally {
         // System.out is restored even when the job throws, so later output reaches the console.
         System.setOut(out);
      }
      return printed.toString("UTF-8");
   }
}

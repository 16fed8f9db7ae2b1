/**
 * Exam flow callbacks: start from encrypted data and a key, end, and switch views.
 */
public interface ExamController {

   void startExam(EncryptedData data, String key);

   void endExam();

   void switchToDone();

   void switchToProblem(String problemId);
   
}

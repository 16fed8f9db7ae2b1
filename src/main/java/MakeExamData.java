/*
 * Packs the exam's source folders into one encrypted file. run reads every file of four subfolders
 * under a fixed relative exam-data directory into an EncryptedData, as one name-to-bytes map per
 * folder. It then hands that data and the key to Encryptor.encryptToFile, with a fixed output
 * path. The key comes from the examKey system property, with a built-in default when the property
 * is unset. zipIt is a separate helper that zips a folder's files into a string, and run does not
 * call it.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MakeExamData implements Runnable {
   
   @Override
   public void run() {
      // The exam code students type: -DexamKey=... sets one of 16 lower-case characters that is
      // not in this source.
      String key = System.getProperty("examKey", "exam-key-16-byte");
      EncryptedData examData = new EncryptedData();
      addFolder(examData, "problemHtml");
      addFolder(examData, "img");
      addFolder(examData, "starterCode");
      addFolder(examData, "keys");

      Encryptor.encryptToFile(examData, key, 
         new File("../Exams/Final/BlueBook_Final_Regular/examData.blb"));

      System.out.println("done");
   }
   
   private void addFolder(EncryptedData examData, String dirName) {
      try {
         // The TreeMap keeps entries sorted by file name, and file names within one directory are
         // unique, so no entry overwrites another.
         Map<String, byte[]> dirData = new TreeMap<String, byte[]>();
         File source = new File("../Exams/Final/BlueBook_Final_examData/",
               dirName);
         System.out.println(source);
         // A missing folder makes listFiles return null, and this loop then throws
         // NullPointerException.
         for (File file : source.listFiles()) {
            // Skips files whose path ends in a tilde.
            if (file.toPath().toString().endsWith("~")) {
               continue;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            dirData.put(file.getName(), data);
         }
         examData.addDir(dirName, dirData);
      } catch (IOException e) {
         // Wraps the checked exception so run can keep Runnable's signature.
         throw new RuntimeException(e);
      }
      
   }

   /**
    * Zips a folder into a string
    * @param source	Directory you want to compress
    * @return			A zipped directory in string form, one ISO-8859-1 char per byte
    */
   public String zipIt(File source){
       byte[] buffer = new byte[1024];
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       ZipOutputStream zos = null;
       try{
             zos = new ZipOutputStream(bos);
             FileInputStream in = null;
             for ( File file : source.listFiles()) {
                   System.out.println("File Added : " + file);
                   // Each entry is named with the file's path as given, including the source
                   // folder prefix.
                   ZipEntry ze = new ZipEntry(file.getPath());
                   zos.putNextEntry(ze);
                   try {
                         in = new FileInputStream(file.getPath());
                         int len;
                         while ((len = in.read(buffer)) > 0) {
                               zos.write(buffer, 0, len);
                         }
                   } finally {
                	   if (in != null) {
                	      in.close();
                	   }
                   }
             }
             zos.closeEntry();
             System.out.println("Folder successfully compressed");
      } catch (IOException ex) {
    	  	throw new UncheckedIOException(ex);
      } finally {
        try {
           zos.close();
        } catch (IOException e) {
           e.printStackTrace();
        }
      }
      // ISO-8859-1 maps each byte value 0–255 to one char, so the string converts back to exactly
      // the same bytes.
      return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
   }

   
   public static void main(String[] args) {
      new MakeExamData().run();
   }
   
   

}

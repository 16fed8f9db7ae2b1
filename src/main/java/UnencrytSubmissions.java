/*
 * Reads a key from standard input, decrypts finalAnswers.blb in the working directory into a
 * sorted answer map, and prints each answer name and its text. The trajectory methods walk
 * submitted/full for .blb files whose names start with "sampleuser". They unpack each file's
 * decrypted zip bytes under submitted/zips and print every .blb answer file found inside.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Scanner;
import java.util.TreeMap;

import org.zeroturnaround.zip.ZipUtil;

public class UnencrytSubmissions implements Runnable {

    /**
     * Private, so a subclass keeps its own separate key.
     */
    private String key = null;

    public void run() {
        Scanner reader = new Scanner(System.in);
        System.out.println("Enter the key: ");
        // next() stops at the first whitespace.
        key = reader.next().trim();
        reader.close();

        unencryptFinalAnswers();
    }

    private void unencryptTrajectories() {
        File dir = new File("submitted/full");
        for (File f : dir.listFiles()) {
            if (f.getName().startsWith("sampleuser") && f.getName().endsWith(".blb")) {
                unencryptTrajectory(f);
            }
        }
    }

    private void unencryptFinalAnswers() {
        File f = new File("finalAnswers.blb");
        unencryptAnswer(f);
    }

    private void unencryptTrajectory(File f) {
        System.out.println(f);
        // Splits at the first dot, so "abc.v2.blb" gives "abc".
        String newName = f.getName().split("\\.")[0];

        byte[] zipBytes = (byte[]) Encryptor.decryptFromFile(f, key);

        ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
        File output = new File("submitted/zips", newName);
        ZipUtil.unpack(bis, output);

        for (File child : output.listFiles()) {
            if (child.getName().endsWith(".blb")) {
                unencryptAnswer(child);
            }
        }
    }

    private void unencryptAnswer(File f) {
        System.out.println(f);
        // this.key is needed because the loop variable below shadows the key field.
        TreeMap<String, String> answers = (TreeMap<String,String>) Encryptor.decryptFromFile(f, this.key);
        for (String key : answers.keySet()) {
            String value = answers.get(key);
            System.out.println(key);
            System.out.println(value);
            System.out.println("--\n\n");
        }
        // A longer separator marks the end of one file's answers.
        System.out.println("---\n\n\n");
    }

    public static void main(String[] args) {
        new UnencrytSubmissions().run();
    }

}

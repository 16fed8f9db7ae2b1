/*
 * Reads a key from standard input, then decrypts every .blb file in a source directory into a
 * sorted map from answer names to answer text, and writes that map to a destination directory.
 * With "-j" each file becomes one JSON object; with "-p" each becomes a banner-formatted text file
 * inside its own subdirectory. main checks the flag and that both paths are existing directories
 * before it builds and runs the instance. run must set the key before any decryption, because
 * unencryptFile reads the key field.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONObject;

public class SubmissionReturn implements Runnable {

    /**
     * Null until run reads it from standard input; every decryption call passes this value.
     */
    private String key = null;
    /**
     * Either "-p" or "-j", because main rejects any other flag, so run's two branches cover every
     * case that reaches it.
     */
    private String format = null;
    private String sourceDir = null;
    private String destDir = null;

    private static final String[] SET_VALUES = {"startTime", "timeLeft"};
    /**
     * Entries with these names are skipped only in the "-p" text output; the JSON output keeps
     * them.
     */
    private static final HashSet<String> KEYS_TO_OMIT = new HashSet<String>(Arrays.asList(SET_VALUES));

    public SubmissionReturn(String fmt, String srcDir, String destDir) {
        format = fmt;
        sourceDir = srcDir;
        this.destDir = destDir;
    }

    public void run() {
        Scanner reader = new Scanner(System.in);
        System.out.println("Enter the key: ");
        // next() stops at the first whitespace, so a key containing spaces is cut short. Closing
        // the scanner afterwards also closes System.in.
        key = reader.next().trim();
        System.out.println("Key: " + key);
        reader.close();

        if (format.equals("-p")) {
            returnFinalAnswers();
        }
        else if (format.equals("-j")) {
            answersToJSON();
        }
    }

    private void answersToJSON() {
        System.out.println("Sorce directory: " + sourceDir);
        File dir = new File(sourceDir);
        // Only names ending in ".blb" are processed, and listFiles gives no guaranteed order. main
        // has already checked that the path is a directory, so listFiles returns a list here
        // rather than null.
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".blb")) {
                unencryptToJSON(f);
            }
        }
    }

    private void unencryptToJSON(File f) {
        TreeMap<String, String> answers = unencryptFile(f);
        JSONObject jsonTree = new JSONObject(answers);

        // For example, "abc.blb" gives "abc" and the output "abc.json".
        String sunet = f.getName().replace(".blb", "");
        try {
            System.out.println(destDir + "/" + sunet + ".json");
            File outFile = new File(destDir + "/" + sunet + ".json");
            // If the file already exists, createNewFile just returns false, and the FileWriter
            // below overwrites its contents.
            outFile.createNewFile();

            FileWriter wr = new FileWriter(outFile);
            wr.write(jsonTree.toString());
            wr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    TreeMap<String, String> unencryptFile(File f) {
        System.out.println(f);
        return (TreeMap<String, String>) Encryptor.decryptFromFile(f, key);
    }

    private void returnFinalAnswers() {
        File dir = new File(sourceDir);
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".blb")) {
                unencryptToPaperless(f);
            }
        }
    }

    private void unencryptToPaperless(File f) {
        TreeMap<String, String> answers = unencryptFile(f);

        String sunet = f.getName().replace(".blb", "");
        // For example, "abc.blb" gives the directory "abc_1/" and the file "abc_1/abc.txt" inside
        // it.
        String dirName = sunet + "_1/";
        try {
            File studDir = new File(destDir + "/" + dirName);
            // The mkdir result is ignored, so a directory that already exists is reused.
            studDir.mkdir();

            File outFile = new File(destDir + "/" + dirName + sunet + ".txt");
            outFile.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));

            // A TreeMap iterates in sorted key order, so the sections appear alphabetically by
            // answer name.
            for (String key : answers.keySet()) {
                if (!KEYS_TO_OMIT.contains(key)) {
                    String value = answers.get(key);
                    bw.write("====================================================================\n");
                    bw.write("                           " + key + "\n");
                    bw.write("====================================================================\n\n");
                    bw.write(value + "\n\n");
                }
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void incorrectUsageError() {
        System.out.println(
                "Incorrect input. Usage:\n" +
                "java -jar SubReturn.java [-options] [sourcePath] [destPath]\n" +
                "  Options:\n" +
                "    -p    Decrypt to paperless format txt files\n" +
                "    -j    Decrypt to .json files\n"
        );
    }


    public static void main(String[] args) {
        // At least three arguments are needed; any beyond the third are ignored.
        if (args.length < 3 || (!args[0].equals("-p") && !args[0].equals("-j"))) {
            incorrectUsageError();
        } else {
            File source = new File(args[1]);
            File dest = new File(args[2]);
            // A path that is missing or is a plain file stops the run here, before the key is
            // requested.
            if (source.exists() && source.isDirectory() && dest.exists() && dest.isDirectory()) {
                new SubmissionReturn(args[0], args[1], args[2]).run();
            } else {
                System.out.println("Specified directories not valid (don't exist or not directories): \n" +
                        "  Source: " + source + "\n" +
                        "  Dest:   " + dest + "\n");

            }
        }
    }

}

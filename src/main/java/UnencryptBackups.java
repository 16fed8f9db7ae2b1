/*
 * Reads a key and a backup directory from standard input. It decrypts each .blb file there into
 * zip bytes, unpacks them under submitted/zips/<name>, then decrypts each .blb entry in that
 * folder and writes it back out as plain Java serialization into backupDir/<name>. It replaces the
 * parent's run, and the parent's private key field stays separate from this one.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.zeroturnaround.zip.ZipUtil;

public class UnencryptBackups extends UnencrytSubmissions implements Runnable {

    private String key = null;
    private String backupDir = null;

    public void run() {
        Scanner reader = new Scanner(System.in);
        System.out.println("Enter the key:");
        // nextLine keeps inner spaces, unlike the parent's next().
        key = reader.nextLine().trim();
        System.out.println("Enter the backup directory");
        backupDir = reader.nextLine().trim();
        reader.close();

        unencryptTrajectories();
    }

    private void unencryptTrajectories() {
        File dir = new File(backupDir);
        if (!dir.isDirectory()) {
            System.out.println("Specified directory not valid (doesn't exist or not a directory): " + dir);
            return;
        }
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".blb")) {
                unencryptTrajectory(f);
            }
        }
    }

    private void unencryptTrajectory(File f) {
        // Splits at the first dot, so "abc.v2.blb" gives "abc".
        String newName = f.getName().split("\\.")[0];

        File dir = new File(backupDir + "/" + newName);
        dir.mkdir();

        byte[] zipBytes = (byte[]) Encryptor.decryptFromFile(f, key);

        ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
        // Relative to the working directory, not to backupDir.
        File output = new File("submitted/zips", newName);
        ZipUtil.unpack(bis, output);

        for (File child : output.listFiles()) {
            if (child.getName().endsWith(".blb")) {
                Serializable backup = (Serializable) Encryptor.decryptFromFile(child, key);
                try {
                    byte[] objBytes = SerializationUtils.serialize(backup);
                    // The output keeps the entry's .blb name but holds unencrypted serialized
                    // bytes.
                    FileUtils.writeByteArrayToFile(new File(dir + "/" + child.getName()), objBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void main(String[] args) {
        new UnencryptBackups().run();
    }

}

/*
 * Packs the "backup" directory into an in-memory zip and writes it, encrypted with the given key,
 * to "work.blb"; both paths are relative to the working directory.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.zeroturnaround.zip.ZipUtil;

public class Trajectory {

    public static void saveTrajectory(String key) {
        File backupDir = new File("backup");
        byte[] data = zipDir(backupDir);
        File outputFile = new File("work.blb");
        Encryptor.encryptToFile(data, key, outputFile);
    }

    private static byte[] zipDir(File source) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream( );
        ZipUtil.pack(source, bos);
        return bos.toByteArray();
    }
}

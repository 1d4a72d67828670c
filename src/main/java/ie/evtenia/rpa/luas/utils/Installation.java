/*
 * Keeps one random UUID per installation: the first call writes it to a file in the app's files
 * folder, and every later call reads it back. The value is then cached in a static field for the
 * rest of the process.
 */
package ie.evtenia.rpa.luas.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Id of this installation: made once, kept in a file of the app's own folder
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    private Installation() {}

    /**
     * Synchronized so two threads cannot both find the file missing and each write a different id.
     */
    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(installation, "r");
                // Reads the whole file, whatever its length, as the id.
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes, "UTF-8");
            } catch (IOException e) {
                // An I/O failure becomes an unchecked exception, so callers never get a null id.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}

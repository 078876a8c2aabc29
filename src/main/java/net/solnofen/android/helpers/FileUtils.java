/*
 * Static helpers for files in the app's internal files directory. They map a name to a File or to
 * a FileProvider content URI, copy one file to another, and read a file whole into memory.
 * Failures are logged or ignored, not thrown.
 */
package net.solnofen.android.helpers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.solnofen.android.model.ApplicationConstants;

public class FileUtils {

    /**
     * Must match a FileProvider declared in the manifest whose paths cover the files directory;
     * otherwise getUriForFile throws.
     */
    private static final String fileProviderAuthority = ApplicationConstants.getFileProvider();

    public static Uri getUriForFile(Context context, String fileName) {
        File file = getFile(context, fileName);
        return FileProvider.getUriForFile(context, fileProviderAuthority, file);
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or less. Any error ends the copy silently and may
     * leave a partial destination file.
     */
    public static void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];

            int length;
            while((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception ignored) {
            // copy failures are silently ignored
        } finally {
            try {
                in.close();
                out.close();
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Only builds the path; the file is not created or checked.
     */
    public static File getFile(Context context, String fileName) {
        File dirFiles = context.getFilesDir();
        File file = new File(dirFiles, fileName);
        return file;
    }

    public static byte[] readFileBytes(Context context, String fileName) {
        File file = getFile(context, fileName);
        byte[] bytes = new byte[0];
        try {
            // The buffer is sized from the file length. A missing file reports length 0, so after
            // the open fails the method returns an empty array.
            bytes = new byte[(int) file.length()];
            InputStream inputStream = null;
            inputStream = new FileInputStream(file);
            inputStream.read(bytes);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

}

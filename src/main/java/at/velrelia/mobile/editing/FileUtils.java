/*
 * Copies a file, a byte stream or a character reader into a destination file, overwriting it, and
 * reads a whole byte stream into a String. The copy methods loop over an 8096-element buffer until
 * read returns -1; the copy overloads log any IOException as a warning and swallow it, so their
 * callers get no failure signal. consume instead throws IOException to its caller.
 */
package at.velrelia.mobile.editing;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtils {

    public static void copyFile(File source, File destination) {
        try {
            // A missing or unreadable source makes this constructor throw, and the method only
            // logs it; the stream overload catches its own errors, so close is still reached after
            // a failed write.
            InputStream is = new FileInputStream(source);
            copyFile(is, destination);
            is.close();
        } catch(IOException ioe) {
            Log.w("FileUtils", "Could not write db", ioe);
        }
    }

    public static void copyFile(InputStream is, File destination) {
        // append=false truncates an existing destination. Only the output is closed by
        // try-with-resources; the input stream stays open for the caller to close.
        try (FileOutputStream os = new FileOutputStream(destination, false)) {
            byte[] buffer = new byte[8096];
            int cnt = 0;
            while ((cnt = is.read(buffer)) != -1) {
                os.write(buffer, 0, cnt);
            }
        } catch(IOException ioe) {
            Log.w("FileUtils", "Could not write db", ioe);
        }
    }
    public static void copyFile(Reader is, File destination) {
        // FileWriter encodes with the platform default charset, so the written bytes depend on the
        // device setting.
        try (FileWriter os = new FileWriter(destination, false)) {
            char[] buffer = new char[8096];
            int cnt = 0;
            while ((cnt = is.read(buffer)) != -1) {
                os.write(buffer, 0, cnt);
            }
        } catch(IOException ioe) {
            Log.w("FileUtils", "Could not write db", ioe);
        }
    }
 
    public static String consume(InputStream content) throws IOException {
        // Decodes with the platform default charset and does not close the stream, so the caller
        // keeps ownership of it.
        InputStreamReader reader = new InputStreamReader(content);
        StringBuffer outBuffer = new StringBuffer();
        char[] buffer = new char[8096];
        int cnt = 0;
        while ((cnt = reader.read(buffer)) >= 0) {
            outBuffer.append(buffer, 0, cnt);
        }
        return outBuffer.toString();
    }
}

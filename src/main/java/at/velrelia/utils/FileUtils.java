/*
 * Static helpers for the app's storage folder and for moving bytes and characters between files
 * and streams. getExternalDirectoryPath prefers the app-specific Downloads folder and falls back
 * to internal file storage; the delete helpers walk directory trees recursively. The File-based
 * copyFile overloads open a stream, delegate to the InputStream-to-OutputStream loop, close what
 * they opened and log IOExceptions instead of throwing them. The stream-level overloads let
 * IOException reach the caller.
 */
package at.velrelia.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {
	public static File getExternalDirectoryPath(Context context) {
		File osmPath = context
				.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
		// to internal storage.
		if (osmPath == null) {
			osmPath = context.getFilesDir();
		}
		if (!osmPath.exists()) {
			osmPath.mkdir();
		}
		return osmPath;
	}

	public static void deleteExternalDirectoryPath(Context context) {
		File dir = getExternalDirectoryPath(context);
		deleteDirectory(dir);
	}

	public static void deleteDirectory(File path) {
		// Deletes files at every depth but keeps every directory, including path itself; a path
		// that is not a directory is left alone.
		if (path.isDirectory()) {
			for (File f : path.listFiles()) {
				if (f.isDirectory())
					deleteDirectory(f);
				else
					f.delete();
			}
		}
	}

	public static void copyFile(File source, File destination) {
		try {
			InputStream is = new FileInputStream(source);
			try {
				copyFile(is, destination);
			} finally {
				is.close();
			}
		} catch (IOException ioe) {
			Log.w("FileUtils", "Could not write db", ioe);
		}
	}

	/**
	 * Only the source stream opened here is closed; the destination stays open for the caller.
	 */
	public static void copyFile(File source, OutputStream destination) {
		try {
			InputStream is = new FileInputStream(source);
			try {
				copyFile(is, destination);
			} finally {
				is.close();
			}
		} catch (IOException ioe) {
			Log.w("FileUtils", "Could not write db", ioe);
		}
	}

	public static void copyFile(InputStream is, File destination)
			throws IOException {
		// Missing parent directories are created first, and append is false, so an existing file
		// is overwritten.
		if (!destination.getParentFile().exists()) {
			destination.getParentFile().mkdirs();
		}
		FileOutputStream os = new FileOutputStream(destination, false);
		try {
			int size = copyFile(is, os);
			Log.d(FileUtils.class.getSimpleName(), "Copied: " + size);
		} finally {
			os.close();
		}
	}

	/**
	 * Copies until read returns -1 and returns the byte total. Neither stream is closed. The total
	 * is an int, so past Integer.MAX_VALUE bytes it overflows to a negative value.
	 */
	public static int copyFile(InputStream is, OutputStream os)
			throws IOException {
		// copy
		byte[] buffer = new byte[8096];
		int cnt = 0;
		int size = 0;
		while ((cnt = is.read(buffer)) != -1) {
			os.write(buffer, 0, cnt);
			size += cnt;
		}
		return size;
	}

	/**
	 * The Reader is not closed here; read or write failures are logged, not thrown.
	 */
	public static void copyFile(Reader is, File destination) {
		try {
			FileWriter os = new FileWriter(destination, false);
			try {
				char[] buffer = new char[8096];
				int cnt = 0;
				while ((cnt = is.read(buffer)) != -1) {
					os.write(buffer, 0, cnt);
				}
			} finally {
				os.close();
			}
		} catch (IOException ioe) {
			Log.w("FileUtils", "Could not write file", ioe);
		}
	}

	public static String consume(InputStream content) throws IOException {
		// Decodes with the platform default charset and reads to end of stream; the stream is left
		// open.
		InputStreamReader reader = new InputStreamReader(content);
		StringBuffer outBuffer = new StringBuffer();
		char[] buffer = new char[8096];
		int cnt = -1;
		while ((cnt = reader.read(buffer)) >= 0) {
			outBuffer.append(buffer, 0, cnt);
		}
		return outBuffer.toString();
	}
	
	/** 
     * Reads bytes from a file 
     */  
	public static byte[] readFile(File f) throws IOException {
		FileInputStream is = new FileInputStream(f);  
        
        DataInputStream dis = new DataInputStream(is);  
          
        // The array is sized from File.length() cast to int; readFully throws EOFException if the
        // file holds fewer bytes than that when read.
        byte[] bytes = new byte[(int)f.length()];   
          
        try {
            dis.readFully(bytes);
        } finally {
            dis.close();
        }
        
        return bytes;
	}
	
	/**
	 * Löscht eine Datei oder einen Ordner
	 * @param f Die Datei / der Ordner, der gelöscht werden soll
	 * @return true, wenn das Löschen erfolgreich war.
	 */
	public static boolean deleteAll(File f) {
		// The result reflects only deleting f itself, because results from children are ignored. A
		// child that stays behind shows up only as a failed delete of its non-empty parent. A path
		// that is neither a file nor a directory, such as a missing one, returns true.
		boolean success = true;
		if (f.isFile()) {
			success = f.delete();
		} else if (f.isDirectory()) {
			File[] subList = f.listFiles();
			for (File sub : subList) {
				deleteAll(sub);
			}
			success = f.delete();
		}
		return success;
	}
}

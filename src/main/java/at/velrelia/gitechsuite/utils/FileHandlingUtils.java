package at.velrelia.gitechsuite.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Some helper methods to work with files
 */
public class FileHandlingUtils 
{
	
	public static byte[] getBytesFromFile(File file) throws IOException 
	{
        InputStream is = new FileInputStream(file);

        long length = file.length();
        
        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];
        
        int offset = 0;
        int numRead = 0;
        
        // read may return fewer bytes than asked for, so this loops until the array is full or
        // read returns -1 at the end of the stream.
        while (offset < bytes.length
               && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }
        
        // Stopping short means the stream ended before the length taken at the start, e.g. because
        // the file shrank meanwhile.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        is.close();
        return bytes;
    }
	
	/**
	 * Writes the given data to the file, replacing its content.
	 * @param serverFile target file
	 * @param data bytes to write
	 * @throws IOException if the file cannot be opened or written
	 */
	public static void writeToFile(File serverFile, byte[] data) throws IOException
	{
        FileOutputStream fos = null;
        try
        {
    		fos = new FileOutputStream(serverFile);
    		fos.write(data);
        }
        catch(IOException e)
        {
        	throw e;
        }
        finally
        {
        	if (fos != null)
        	{
        		// A failure on close is ignored, so it cannot replace an exception thrown by
        		// write.
        		try
        		{
					fos.close();
				}
        		catch (Exception e) 
        		{}
        	}
        }
	}
}

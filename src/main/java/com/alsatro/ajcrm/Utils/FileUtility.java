/*
 * Saves a string to a named file in the app's private files directory from Context.getFilesDir(),
 * and reads it back from the same place.
 */
package com.alsatro.ajcrm.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtility {

    public static void writeToFile(String filename,String data,Context ctx){
        File file;
        FileOutputStream outputStream;

        File dir = ctx.getFilesDir();
        file = new File(dir, filename);

        try {
            // Opening the stream creates the file or truncates an existing one, so each call
            // replaces the earlier contents.
            outputStream = new FileOutputStream(file);
            try {
                outputStream.write(data.getBytes());
            }finally {
                outputStream.close();
            }
        } catch (Exception e) {}
    }

    public static String readFromFile(String filename,Context ctx){
        File file;
        FileInputStream inputStream;
        byte[] data;

        File dir = ctx.getFilesDir();
        file = new File(dir, filename);
        // The buffer is sized from the file's length; a missing file has length 0, so the method
        // then returns an empty string.
        data = new byte[(int) file.length()];

        try {
            inputStream = new FileInputStream(file);
            try {
                inputStream.read(data);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {}
        return new String(data);
    }

}

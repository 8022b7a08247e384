/*
 * Reads a whole regular file into a byte array sized from the file's reported length, or returns
 * null when there is no such regular file.
 */
package com.brivotor.lib.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
    
    public static byte[] getBytesFromFile(File f) {
        if (f == null || !f.exists() || !f.isFile() ) {
            return null;
        }
        byte[] buffer = new byte[(int)f.length()];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(f));
            bis.read(buffer,0,buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If opening or reading throws, the exception is only printed and the buffer is still
        // returned, with zeros wherever nothing was read.
        return buffer;
    }

}

/*
 * File helpers that work on whole files in memory. copy reads the source fully with
 * getBytesFromFile and writes it with writeBytesToFile. checksum hashes the full contents with MD5
 * and returns the digest as Base64 text.
 */
package com.norrevex.car_expenses.utils;

import android.util.Base64;

import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class UtilFiles {

    public static void copy(File src, File dest) throws IOException {
        byte[] srcBytes = getBytesFromFile(src);
        writeBytesToFile(srcBytes, dest);
    }

    public static void writeBytesToFile(byte[] bytes, File dest) throws IOException {
        FileOutputStream fos = new FileOutputStream(dest);
        fos.write(bytes);
        fos.close();
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        // The buffer is sized from file.length() cast to int, so the whole file is held in one
        // array.
        byte[] bytes = new byte[(int) file.length()];

        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
        buf.read(bytes, 0, bytes.length);
        buf.close();

        return bytes;
    }

    public static String checksum(File file)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] fileBytes = getBytesFromFile(file);
            digest.update(fileBytes);
            // Base64.DEFAULT adds a line break at the end, so the 16-byte digest becomes 24
            // characters plus a newline.
            return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
        }
        catch(Exception e)
        {
            // Any failure, including a missing file, is reported to Firebase Crash and gives null,
            // so callers must handle a null checksum.
            FirebaseCrash.report(e);
            return null;
        }

    }

}

/*
 * Static file-system helpers that share no state and can be called in any order. One builds a file
 * name from a URL. One reports the free bytes under a directory. One checks whether a directory is
 * writable by creating, writing and deleting a probe file inside it.
 */
package com.dalsaria.storage;

import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("unused")
public final class StorageUtils {

    // base-36 MD5 of the url followed by its last path segment
    public static String hashFileName(String url) {
        byte[] md5 = md5(url.getBytes());
        // The digest is read as a signed two's-complement number, so abs() keeps a minus sign out
        // of the base-36 text. Leading zero bytes contribute no digits.
        BigInteger bi = new BigInteger(md5).abs();
        int lastSlash = url.lastIndexOf("/");
        return bi.toString(36) + url.substring(lastSlash + 1);
    }

    private static byte[] md5(byte[] content) {
        byte[] retval = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content);
            retval = md5.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        // retval stays null when the MD5 algorithm cannot be obtained.
        return retval;
    }

    public static long getAvailableSpace(String destDriectory) {
        try {
            File path = new File(destDriectory);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are already long, so the product cannot overflow int. For example, 1000
            // available blocks of 4096 bytes give 4,096,000 bytes.
            return availableBlocks * blockSize;
        } catch (Exception ignored) {
        }

        // Any failure, such as a path StatFs rejects, is reported as zero free bytes.
        return 0L;
    }

    public static boolean canWrite(String directory) {
        boolean isChildCreated = false;
        File rootDir = new File(directory);
        // A missing directory is created together with its parents. If that fails, the method
        // returns false without touching any file.
        if (rootDir.isDirectory() || rootDir.mkdirs()) {
            File f = new File(rootDir, "dbmt.txt");
            FileOutputStream fos = null;
            try {
                // A leftover probe file is removed first so that createNewFile can succeed.
                if (f.exists()) {
                    f.delete();
                }
                // The loop body runs at most once. It is skipped when createNewFile returns false,
                // and it breaks after a successful write and delete.
                while (f.createNewFile()) {
                    fos = new FileOutputStream(f);
                    fos.write("abcdefghi!@#$%^".getBytes());
                    fos.flush();
                    fos.close();
                    Log.d("test", "SDPermission: f's length " + f.length());
                    f.delete();
                    Log.d("test", "SDPermission: it has the permission to write");
                    // This is reached only after the create, write, close and delete steps ran
                    // without an IOException.
                    isChildCreated = true;
                    break;
                }

            } catch (FileNotFoundException e) {
                Log.d("test", "SDPermission: fileNotFoundException");
            } catch (IOException e) {
                Log.d("test", "SDPermission: IOException");
            }
        }
        return isChildCreated;
    }
}

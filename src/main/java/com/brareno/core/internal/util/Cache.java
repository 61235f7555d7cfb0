package com.brareno.core.internal.util;

import com.brareno.core.internal.PPCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File cache of downloaded images in the app's cache folder, one file per URL.
 */
public class Cache {

    /** A file name for the URL: its hash in hex. */
    public static String getCacheFileName(String url) {
        return "pp_img_" + Integer.toHexString(url.hashCode());
    }

    public static File getTmpDir() {
        File dir = new File(PPCore.getInstance().getCtx().getCacheDir(), "pplus");
        dir.mkdirs();
        return dir;
    }

    /** The cached file's stream, or null when it is not cached. */
    public static FileInputStream checkAndGetFileStream(String name) {
        File f = new File(getTmpDir(), name);
        try {
            return f.isFile() ? new FileInputStream(f) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies the file into the cache under the name. */
    public static void saveFile(String name, File source) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(new File(getTmpDir(), name));
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
        } catch (Exception e) {
            PPLog.w("cache save failed: " + e);
        } finally {
            Util.closeQuietly(in);
            Util.closeQuietly(out);
        }
    }
}

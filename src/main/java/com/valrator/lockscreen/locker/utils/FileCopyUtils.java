package com.valrator.lockscreen.locker.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file copies. Every method closes the streams it is given or opens.
 */
public class FileCopyUtils {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    public static void copyToFile(InputStream in, String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        copy(in, out);
    }

    /**
     * Copies the files of srcDir whose names start with prefix into dstDir, skipping names that
     * are already there. Both directories end with a separator.
     */
    public static void copyFiles(String srcDir, String dstDir, String prefix) throws IOException {
        String[] names = new File(srcDir).list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            File src = new File(srcDir + name);
            File dst = new File(dstDir + name);
            if (name.startsWith(prefix) && src.isFile() && !dst.exists()) {
                copyToFile(new FileInputStream(src), dst.getPath());
            }
        }
    }

    /**
     * Deletes the files and folders inside dir; dir itself stays.
     */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file.getPath());
            }
            file.delete();
        }
    }

    public static String readFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(new FileInputStream(path), out);
        return out.toString("UTF-8");
    }
}

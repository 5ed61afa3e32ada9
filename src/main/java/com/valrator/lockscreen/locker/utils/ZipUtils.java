/*
 * Extracts zip archives into a target directory and checks each entry's canonical path against
 * that directory. unzipFile writes files and creates directories. unzipDirectories only creates
 * the directory entries. Both return the absolute path of the first directory entry created, or
 * null when there is none. getOutputFile builds missing parent folders and throws for entries that
 * resolve outside the target. Any failure propagates as an undeclared exception through
 * sneakyThrow.
 */
package com.valrator.lockscreen.locker.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Copy buffer size in bytes, reused across all entries of one archive.
     */
    private static final int BUFFER = 1024;

    public static String unzipFile(String zipFile, String location) {
        String newPath = null;
        ZipFile zfile = null;
        try {
            zfile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[BUFFER];
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                // Entries whose path resolves outside location, such as ../x, are skipped rather
                // than extracted.
                if (!isInside(new File(location), new File(location, ze.getName()))) {
                    continue;
                }
                if (ze.isDirectory()) {
                    // Directory paths are built by string concatenation, so location must end with
                    // a separator: "/out/" plus "a/" gives "/out/a/".
                    String dirstr = location + ze.getName();
                    File file = new File(dirstr);
                    // mkdir creates only one level, so a nested directory entry needs its parent
                    // to exist already. File entries get their parents from getOutputFile.
                    file.mkdir();
                    if (TextUtils.isEmpty(newPath)) {
                        newPath = file.getAbsolutePath();
                    }
                    continue;
                }
                // Each entry's streams are closed in nested finally blocks, input before output,
                // even when the copy fails.
                OutputStream os = new BufferedOutputStream(new FileOutputStream(getOutputFile(location, ze.getName())));
                try {
                    InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
                    try {
                        int readLen = 0;
                        while ((readLen = is.read(buf, 0, BUFFER)) != -1) {
                            os.write(buf, 0, readLen);
                        }
                    } finally {
                        is.close();
                    }
                } finally {
                    os.close();
                }
            }
            zfile.close();
        } catch (Throwable t) {
            // The original throwable, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(t);
        } finally {
            // Also runs on the failure path, so the archive is released when an entry throws.
            closeQuietly(zfile);
        }

        return newPath;
    }

    /**
     * Creates only the directories listed in the archive and never reads file contents.
     */
    public static String unzipDirectories(String zipFile, String location) {
        String newPath = null;
        try {
            ZipFile zfile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> zList = zfile.entries();
            ZipEntry ze = null;
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                if (!isInside(new File(location), new File(location, ze.getName()))) {
                    continue;
                }
                if (ze.isDirectory()) {
                    String dirstr = location + ze.getName();
                    File file = new File(dirstr);
                    file.mkdir();
                    if (TextUtils.isEmpty(newPath)) {
                        newPath = file.getAbsolutePath();
                    }
                }
            }
            zfile.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        return newPath;
    }

    public static File getOutputFile(String location, String name) {
        // For "a/b/c.txt" the parent becomes location/a/b, which is created if missing, and the
        // method returns location/a/b/c.txt. A name with no slash maps straight into location.
        String[] dirs = name.split("/");
        File rootfile = new File(location);
        // Names that escape the target are rejected with IllegalArgumentException here, even when
        // a caller did not filter them first.
        if (!isInside(rootfile, new File(rootfile, name))) {
            throw new IllegalArgumentException("Entry is outside of the target directory: " + name);
        }
        File parentFile = rootfile;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                parentFile = new File(parentFile, dirs[i]);
            }
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        return new File(parentFile, dirs[dirs.length - 1]);
    }

    private static void closeQuietly(ZipFile zfile) {
        if (zfile == null) {
            return;
        }
        try {
            zfile.close();
        } catch (IOException ignored) {
            // Already closed or unusable; nothing more to release.
        }
    }

    private static boolean isInside(File base, File target) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison.
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops "/data/out" from matching "/data/outside". The base
            // itself counts as inside, and an IOException treats the target as outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast does nothing at run time and the original throwable
        // propagates. The RuntimeException return type is never produced; it only lets callers
        // write throw sneakyThrow(t).
        throw (T) thrown;
    }
}

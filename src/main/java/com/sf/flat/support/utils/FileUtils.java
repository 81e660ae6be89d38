package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * 复制目录(含子目录), 源不存在时不复制
     */
    public static void copyDir(File src, File dst) throws IOException {
        File[] files = src.listFiles();
        if (files == null) return;
        if (!dst.isDirectory() && !dst.mkdirs()) throw new IOException("mkdirs " + dst);
        for (File f : files) {
            File target = new File(dst, f.getName());
            if (f.isDirectory()) {
                copyDir(f, target);
            } else {
                InputStream in = new FileInputStream(f);
                try {
                    copy(in, target);
                } finally {
                    IOUtils.closeSilently(in);
                }
            }
        }
    }

    public static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) deleteAll(f);
        }
        file.delete();
    }

    /**
     * 解压zip到目录
     */
    public static void unzip(File zip, File dst) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dst, entry.getName());
                if (!isInside(target, dst)) throw new IOException("zip entry outside " + dst + ": " + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    copy(in, target);
                }
            }
        } finally {
            IOUtils.closeSilently(in);
        }
    }

    /**
     * file 是否是目录 dir 或在它之下(按规范路径, 不许 .. 走出去)
     */
    public static boolean isInside(File file, File dir) {
        try {
            String path = file.getCanonicalPath(), root = dir.getCanonicalPath();
            return path.equals(root) || path.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } finally {
            IOUtils.closeSilently(out);
        }
    }
}

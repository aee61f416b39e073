/*
 * Extracts a zip archive, from a path or from a stream, into a target folder and recreates its
 * folder structure. Entries are read in order through one ZipInputStream, and each file entry is
 * copied with an 8 KB buffer. The zip stream is closed even when extraction fails.
 */
package com.quamevik.merchants.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压zip文件到指定目录
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
        UnZipFolder(new FileInputStream(zipFileString), outPathString);
    }

    public static void UnZipFolder(InputStream inputStream, String outPathString) throws IOException {
        ZipInputStream inZip = new ZipInputStream(inputStream);
        try {
            ZipEntry zipEntry;
            byte[] buffer = new byte[8192];
            while ((zipEntry = inZip.getNextEntry()) != null) {
                File file = new File(outPathString, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here because a file entry may come before its folder
                // entry, or without one.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            inZip.close();
        }
    }
}

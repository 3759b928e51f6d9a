/*
 * Extracts every entry of a zip file into a target folder and reports each step through a listener
 * callback. Directory entries become folders and file entries are streamed into files, with image
 * names changed by getImageFileName first. Each entry path is resolved against the folder and
 * rejected if its canonical path leaves it. Any failure inside extraction is rethrown as a
 * RuntimeException, and the ZipFile is closed in every case.
 */
package com.sun.hydraulics.module.setting.activity.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DatabagHelper {

    // 解压读缓冲大小
    private static final int BUFFER_SIZE = 512000;

    /**
     * The listener must be non-null because it is called once per entry and once at the end; a
     * missing zip throws before the try block and so is not wrapped.
     */
    public static void unZip(File zipFile, String folderPath, IZipProgressListener listener) throws RuntimeException {
        final long start = System.currentTimeMillis();
        if (!zipFile.exists()) {
            throw new RuntimeException(zipFile.getPath() + "所指文件不存在");
        }
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipFile);
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                listener.onProgress("正在解压" + entry.getName());
                if (entry.isDirectory()) {
                    File dir = resolveInFolder(folderPath, entry.getName());
                    dir.mkdirs();
                } else {
                    // The name is changed before resolving, so the folder check applies to the
                    // name actually written.
                    String fileName = getImageFileName(entry.getName());
                    File targetFile = resolveInFolder(folderPath, fileName);
                    // Parent folders are created here because a file entry may appear without a
                    // separate directory entry.
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    // If the file already exists this does nothing, and the FileOutputStream below
                    // truncates it and overwrites it.
                    targetFile.createNewFile();
                    // 将压缩文件内容写入到这个文件中
                    // 关流顺序，先打开后关闭（出错时也关闭）
                    try (InputStream is = zf.getInputStream(entry);
                         FileOutputStream fos = new FileOutputStream(targetFile)) {
                        int len;
                        byte[] buf = new byte[BUFFER_SIZE];
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    }
                }
            }
            listener.onProgress("解压完成，耗时：" + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            // Any failure, including an entry outside the folder, stops extraction and leaves the
            // entries already written on disk.
            throw new RuntimeException("unzip error from ZipUtils", e);
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    // A failure to close is only printed and never replaces the result or the
                    // exception.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, e.g. folder "/data/out" with entry "../x" resolves to "/data/x",
     * lacks the "/data/out/" prefix and throws IOException.
     */
    private static File resolveInFolder(String folderPath, String name) throws IOException {
        String basePath = new File(folderPath + "/").getCanonicalPath();
        File target = new File(folderPath + "/" + name);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A target equal to the folder itself, e.g. an entry "./", is accepted.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("zip entry outside target folder: " + name);
        }
        return target;
    }

    // 图片以gif/png/jpg/jpeg结尾的文件名都加下划线
    public static String getImageFileName(String fileName) {
        // Appends an underscore after the extension, e.g. "img/a.png" becomes "img/a.png_"; other
        // names are returned unchanged.
        return fileName.endsWith(".gif") || fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ? fileName + "_" : fileName;
    }

    /**
     * Receives human-readable progress messages during extraction.
     */
    public interface IZipProgressListener {
        void onProgress(String msg);
    }

}

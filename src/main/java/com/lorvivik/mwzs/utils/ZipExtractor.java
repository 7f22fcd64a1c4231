/*
 * Unpacks a ZIP archive into a directory, reading entry names as GBK, and reports the work through
 * ExtractListener. The total uncompressed size is found first by a separate pass, then each file
 * entry is streamed out in 1 KB chunks with a percentage after every chunk. Every output path is
 * checked against the target directory before it is used. The path of the last ".apk" entry
 * written is passed to onSuccess.
 */
package com.lorvivik.mwzs.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * ZIP文件提取器
 * 功能：以GBK编码解压ZIP文件，回调解压进度，并在完成时返回解压出的APK文件路径
 */
public class ZipExtractor {
    
    /**
     * Order of calls: if the file is missing, only onError is called. Otherwise onStart comes
     * first, then onProgress values, then either onSuccess or onError, and onFinish comes last.
     */
    public interface ExtractListener {
        void onStart();
        
        void onProgress(int progress);
        
        void onError(String msg);
        
        void onFinish();
        
        void onSuccess(String apkFilePath); // 解压完成，返回APK文件路径
    }
    
    public static void extractZip(String zipPath, String saveDirPath, ExtractListener listener) {
        Logger2.info("zipFileUtil", "zipPath:" + zipPath);
        File zipPathFile = new File(zipPath);
        if (!zipPathFile.exists()) {
            listener.onError("解压文件不存在:" + zipPathFile);
            return;
        }
        
        BufferedInputStream bis = null;
        ZipFile zipFile = null;
        
        // Sums the entry sizes in a separate pass. It returns 0 if that pass throws.
        long zipLength = getUncompressedSize(zipPath);
        Logger2.info("zipFileUtil", "zipLength:" + zipLength);
        long extractedBytes = 0;
        // A total of 0 would make the progress division below divide by zero, so the compressed
        // file length is used instead as an estimate.
        if (zipLength == 0) {
            zipLength = zipPathFile.length(); // 使用压缩文件大小作为近似值
        }
        listener.onStart();
        
        try {
            // 使用 GBK 编码打开 ZIP 文件，以正确处理中文文件名
            zipFile = new ZipFile(zipPathFile, "GBK");
            Enumeration<ZipEntry> em = zipFile.getEntries();
            String apkFilePath = ""; // 存储找到的APK文件路径
            while (em.hasMoreElements()) {
                ZipEntry zipEntry = em.nextElement();
                String entryName = zipEntry.getName();
                String fileName = saveDirPath + "/" + entryName;
                // Each entry's full output path must resolve inside saveDirPath. A name like
                // "../x" throws, which ends the whole extraction through onError.
                if (!isInsideDir(saveDirPath, fileName)) {
                    throw new IOException("解压条目路径超出目标目录: " + entryName);
                }
                if (zipEntry.isDirectory()) {
                    Logger2.debug("zipFileUtil", "正在创建解压目录 - " + entryName);
                    File file = new File(fileName);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    Logger2.debug("zipFileUtil", "正在创建解压文件 - " + entryName);
                    // 输出文件名中的半角和全角冒号替换为"-"
                    String fileNameByX = saveDirPath + "/" + entryName.replace(":", "-").replace("：", "-");
                    if (!isInsideDir(saveDirPath, fileNameByX)) {
                        throw new IOException("解压条目路径超出目标目录: " + entryName);
                    }
                    // If several entries end in ".apk", the last one overwrites this value. With
                    // no APK entry, onSuccess receives an empty string.
                    if (entryName.endsWith(".apk")) {
                        Logger2.debug("zipFileUtil", "正在创建解压APK - " + fileNameByX);
                        apkFilePath = fileNameByX; // 存储APK文件路径
                    }
                    String fileDir = fileName.substring(0, fileName.lastIndexOf("/"));
                    Logger2.info("zipFileUtil", "fileDir:" + fileDir);
                    File file = new File(fileDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    
                    // 写出文件
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileNameByX));
                    bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        extractedBytes += len;
                        bos.write(buffer, 0, len);
                        // Example: 512000 bytes written of a 1024000-byte total gives (512000 *
                        // 100) / 1024000 = 50.
                        int currentProgress = (int) ((extractedBytes * 100) / zipLength);
                        // 调用进度回调
                        listener.onProgress(currentProgress);
                    }
                    // 关闭流
                    bos.close();
                }
            }
            
            if (bis != null) {
                bis.close();
            }
            
            // 解压完成，调用成功回调
            listener.onSuccess(apkFilePath);
            
            Logger2.debug("zipFileUtil", "解压完成");
            
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.debug("zipFileUtil", "解压错误：" + e.getClass() + ":" + e.getMessage());
            listener.onError("解压错误：" + e.getClass() + ":" + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 无论成功还是失败，都需要调用 onFinish()
            listener.onFinish();
        }
    }
    
    /**
     * Canonical paths resolve "..", "." and symlinks before the comparison.
     */
    private static boolean isInsideDir(String saveDirPath, String path) throws IOException {
        String base = new File(saveDirPath + "/").getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/outside/x" from matching the base
        // "/data/out".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base);
    }
    
    private static long getUncompressedSize(String zipPath) {
        long totalSize = 0;
        
        try {
            // Opened without the GBK encoding. Only the sizes are read here, not the names.
            ZipFile zipFile = new ZipFile(zipPath);
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            long sum = 0;
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                sum += ze.getSize(); // 获取解压后的大小
            }
            totalSize = sum;
            zipFile.close();
        } catch (Exception e) {
            // 打印报错类名和消息
            Logger2.info("zipLength", e.getClass().getName() + ":" + e.getMessage());
        }
        
        return totalSize;
    }
}

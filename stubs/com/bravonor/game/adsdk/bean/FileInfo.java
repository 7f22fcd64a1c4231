// Stand-in for the KJ game ad SDK's download description: a plain bean.
package com.bravonor.game.adsdk.bean;

public class FileInfo {
    private final String id;
    private final String url;
    private final String fileName;
    private final long length;
    private final long finished;
    private final String packageName;

    public FileInfo(String id, String url, String fileName, long length, long finished, String packageName) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "FileInfo{id=" + id + ", url=" + url + ", fileName=" + fileName + ", length=" + length
                + ", finished=" + finished + ", packageName=" + packageName + "}";
    }
}

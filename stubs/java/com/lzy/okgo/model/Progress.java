// Stand-in for OkGo's Progress (com.lzy.net:okgo): how far a download has come.
package com.lzy.okgo.model;

public class Progress {

    public String url;
    public String filePath;
    public String fileName;
    /** Bytes written so far. */
    public long currentSize;
    /** Bytes announced by the server, -1 when unknown. */
    public long totalSize;
    /** currentSize / totalSize, 0 when the total is unknown. */
    public float fraction;

    @Override
    public String toString() {
        return "Progress{url=" + url + ", filePath=" + filePath + ", fileName=" + fileName
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize + ", fraction=" + fraction + "}";
    }
}

// Stand-in for OkGo's FileCallback (com.lzy.net:okgo): writes a download into destFileDir/destFileName and is
// told, on the main thread, onStart, downloadProgress, onSuccess or onError, then onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback {

    /** Where {@link #save} reports each step of a download. */
    public interface ProgressListener {
        void onProgress(Progress progress);
    }

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void onStart(Request<File, ? extends Request> request) {
    }

    public void downloadProgress(Progress progress) {
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }

    public void onFinish() {
    }

    /** Writes the stream to the destination file (run on the worker thread). */
    public File save(InputStream in, long totalSize, String url, ProgressListener listener) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The destFileName is used exactly as given, and destFileDir must be set. OkGo's
        // FileCallback, when these are empty, takes the name from the response or URL and uses a
        // default download folder.
        File file = new File(dir, destFileName);
        Progress progress = new Progress();
        progress.url = url;
        progress.filePath = file.getAbsolutePath();
        progress.fileName = destFileName;
        progress.totalSize = totalSize;
        byte[] buffer = new byte[8192];
        long lastReport = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress.currentSize += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 300) {
                    lastReport = now;
                    listener.onProgress(copy(progress));
                }
            }
        }
        listener.onProgress(copy(progress));
        return file;
    }

    private static Progress copy(Progress from) {
        Progress to = new Progress();
        to.url = from.url;
        to.filePath = from.filePath;
        to.fileName = from.fileName;
        to.totalSize = from.totalSize;
        to.currentSize = from.currentSize;
        to.fraction = from.totalSize > 0 ? (float) from.currentSize / from.totalSize : 0;
        return to;
    }
}

/*
 * Decodes a single preview frame as an AsyncTask rather than on a looper thread. The task reads
 * the preview size from the camera in the background and rotates the frame for portrait
 * orientation. It then passes the frame to DecodeListener and returns the text as the task result.
 * start launches the task; stopTask cancels it and drops the listener.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

import com.mm.android.dhqrscanner.utils.QRScannerHelper;

public class CameraDecodeTask extends AsyncTask<Void, Void, String> {

    Camera mCamera;

    byte[] mData;

    DecodeListener mDecodeListener;

    Context mContext;

    public interface DecodeListener {
        String onHandleData(byte[] data, int width, int height, boolean isRetry);
    }

    public CameraDecodeTask(Context context, Camera camera, byte[] data, DecodeListener decodeListener) {
        this.mCamera = camera;
        this.mData = data;
        this.mDecodeListener = decodeListener;
        this.mContext = context;
    }

    public CameraDecodeTask start() {
        // From Honeycomb on, execute runs tasks one after another, so the thread pool is named
        // explicitly to let several tasks run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
        return this;
    }

    public void stopTask() {
        // cancel(true) also interrupts doInBackground if it is already running; a finished task is
        // left alone.
        if (getStatus() != AsyncTask.Status.FINISHED) {
            cancel(true);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // With the listener cleared, a doInBackground that reaches the null check after
        // cancellation returns null instead of calling back.
        this.mDecodeListener = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Camera.Size previewSize = this.mCamera.getParameters().getPreviewSize();
        int width = previewSize.width;
        int height = previewSize.height;
        byte[] data = this.mData;
        // Rotate the frame by 90 degrees for portrait orientation
        if (QRScannerHelper.isPortOrientation(this.mContext)) {
            byte[] rotated = new byte[this.mData.length];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    rotated[(((height - row) - 1) + (col * height))] = this.mData[(col + (row * width))];
                }
            }
            int rotatedWidth = height;
            height = width;
            width = rotatedWidth;
            data = rotated;
        }
        // A throwing decode is retried once with isRetry true; if both attempts fail, or no
        // listener is set, the result is null.
        try {
            if (this.mDecodeListener == null) {
                return null;
            }
            return this.mDecodeListener.onHandleData(data, width, height, false);
        } catch (Exception unused) {
            try {
                return this.mDecodeListener.onHandleData(data, width, height, true);
            } catch (Exception unused2) {
                return null;
            }
        }
    }
}

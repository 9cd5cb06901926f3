/*
 * Runs frame decoding on the looper it is given. BaseScannerView supplies the decode thread's
 * looper. Each what-1 message is rotated for portrait if needed and passed to the DecodeListener.
 * The text, or an empty string on failure, goes back to the result handler as what 2.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mm.android.dhqrscanner.utils.QRScannerHelper;

public class CameraDecodeHandler extends Handler {

    /**
     * Holds the last frame as received, unrotated; BaseScannerView reads it through getData from
     * the result thread.
     */
    byte[] mData;

    Context mContext;

    DecodeListener mListener;

    Handler mResultHandler;

    public interface DecodeListener {
        String onHandleData(byte[] data, int width, int height, boolean isRetry);
    }

    public CameraDecodeHandler(Context context, Looper looper, Handler handler, DecodeListener decodeListener) {
        super(looper);
        this.mContext = context;
        this.mListener = decodeListener;
        this.mResultHandler = handler;
    }

    @Override
    public void handleMessage(Message message) {
        byte[] data;
        String result;
        super.handleMessage(message);
        if (message.what == 1 && (data = (byte[]) message.obj) != null) {
            this.mData = data;
            int width = message.arg1;
            int height = message.arg2;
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
            if (this.mListener == null) {
                return;
            }
            // A throwing decode is tried once more with isRetry true; if that also throws, an
            // empty string is sent, which BaseScannerView treats as a reason to request the next
            // frame.
            try {
                result = this.mListener.onHandleData(data, width, height, false);
            } catch (Exception unused) {
                try {
                    result = this.mListener.onHandleData(data, width, height, true);
                } catch (Exception unused2) {
                    result = "";
                }
            }
            this.mResultHandler.sendMessage(this.mResultHandler.obtainMessage(2, result));
        }
    }

    public byte[] getData() {
        return this.mData;
    }
}

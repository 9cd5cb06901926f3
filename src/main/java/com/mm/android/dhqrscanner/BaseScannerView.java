/*
 * Reads camera preview frames one at a time, decodes each on a background thread and reports the
 * first non-empty result to a listener. restartScan opens the back camera and, after a delay, asks
 * for a single preview frame. onPreviewFrame hands that frame to CameraDecodeHandler on the
 * "Camera_decode" thread, which calls back into onHandleData (left to subclasses) and posts the
 * text to DecodeResultHandler on the thread that built the view. An empty result or a missing
 * listener asks the camera for one more frame, which keeps the loop going until something decodes.
 * onScanPause stops the loop and releases the camera; onScanDestory ends the decode thread.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mm.android.dhqrscanner.api.IDHScanner;
import com.mm.android.dhqrscanner.camera.CameraPreview;

public abstract class BaseScannerView extends RelativeLayout implements IDHScanner, Camera.PreviewCallback, CameraDecodeHandler.DecodeListener {

    /**
     * Built with the no-argument constructor in addCamearView, so it runs on the thread that
     * constructs the view; it only carries the delayed one-shot frame request.
     */
    Handler mHandler;

    /**
     * Started once per view during construction; after onScanDestory quits it, messages sent to
     * mCameraDecodeHandler are no longer handled.
     */
    HandlerThread mDecodeHandlerThread;

    CameraDecodeHandler mCameraDecodeHandler;

    ScannerStyleView mScannerStyleView;

    CameraPreview mCameraPreview;

    Camera mCamera;

    HandleDecodeResultListener mHandleDecodeResultListener;

    /**
     * The field initializer runs before any constructor body, so this handler exists when
     * initDecodeThread passes it to CameraDecodeHandler; it binds to the constructing thread's
     * looper.
     */
    Handler mDecodeResultHandler = new DecodeResultHandler();

    private Runnable mOneShotPreviewCallbackRunnable = new OneShotPreviewRunnable();

    class DecodeResultHandler extends Handler {
        DecodeResultHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // 2 is the code CameraDecodeHandler uses when it posts a decode result.
            if (message.what == 2) {
                String result = (String) message.obj;
                // Without a result or a listener, ask the camera for the next frame
                if (BaseScannerView.this.mHandleDecodeResultListener == null || TextUtils.isEmpty(result)) {
                    try {
                        BaseScannerView.this.mCamera.setOneShotPreviewCallback(BaseScannerView.this);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    // getData returns the frame as CameraDecodeHandler received it, before any
                    // portrait rotation, so the camera's preview size matches that buffer; once a
                    // result is delivered no new frame is requested, and scanning stays stopped
                    // until restartScan runs again.
                    Camera.Size previewSize = BaseScannerView.this.mCamera.getParameters().getPreviewSize();
                    int width = previewSize.width;
                    int height = previewSize.height;
                    BaseScannerView.this.mHandleDecodeResultListener.handleDecodeResult(result, BaseScannerView.this.mCameraDecodeHandler.getData(), width, height);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * setOneShotPreviewCallback delivers only the next preview frame, so each run of this triggers
     * exactly one decode cycle.
     */
    class OneShotPreviewRunnable implements Runnable {
        OneShotPreviewRunnable() {
        }

        @Override
        public void run() {
            Camera camera = BaseScannerView.this.mCamera;
            if (camera != null) {
                try {
                    camera.setOneShotPreviewCallback(BaseScannerView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public BaseScannerView(Context context) {
        super(context);
        // The preview is added and the decode thread started here, before any scan call, because
        // restartScan and onPreviewFrame rely on both.
        addCamearView(context);
    }

    private void initDecodeThread(Context context) {
        this.mDecodeHandlerThread = new HandlerThread("Camera_decode");
        this.mDecodeHandlerThread.start();
        this.mCameraDecodeHandler = new CameraDecodeHandler(context, this.mDecodeHandlerThread.getLooper(), this.mDecodeResultHandler, this);
    }

    public void setHandleDecodeResuleListener(HandleDecodeResultListener handleDecodeResultListener) {
        this.mHandleDecodeResultListener = handleDecodeResultListener;
    }

    private void addCamearView(Context context) {
        this.mCameraPreview = new CameraPreview(context);
        this.mHandler = new Handler();
        addView(this.mCameraPreview);
        initDecodeThread(context);
    }

    /**
     * facing is compared with CameraInfo.facing. This does nothing if a camera is already open. If
     * no camera matches, none opens and openCamerError is not called.
     */
    public void startCamera(int facing) {
        if (this.mCamera != null) {
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == facing) {
                startCameraById(cameraId);
                return;
            }
        }
    }

    private void startCameraById(int cameraId) {
        try {
            // If Camera.open throws, mCamera stays null, so a later startCamera call tries to open
            // it again.
            this.mCamera = Camera.open(cameraId);
            this.mCameraPreview.setCamera(this.mCamera);
        } catch (Exception unused) {
            if (this.mHandleDecodeResultListener != null) {
                this.mHandleDecodeResultListener.openCamerError();
            }
        }
    }

    public void stopCamera() {
        try {
            // The preview is stopped and detached before release, and mCamera is cleared so that
            // startCamera can open a camera again.
            if (this.mCamera != null) {
                this.mCameraPreview.stopCameraPreview();
                this.mCameraPreview.setCamera(null);
                this.mCamera.release();
                this.mCamera = null;
            }
        } catch (Exception unused) {
        }
    }

    public BaseScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        addCamearView(context);
    }

    public BaseScannerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        addCamearView(context);
    }

    /**
     * Removing the runnable first keeps repeated calls from queuing several frame requests. The
     * first frame is requested 500 ms later.
     */
    @Override
    public void restartScan() {
        startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        this.mHandler.removeCallbacks(this.mOneShotPreviewCallbackRunnable);
        this.mHandler.postDelayed(this.mOneShotPreviewCallbackRunnable, 500L);
    }

    @Override
    public void onFlash(boolean on) {
        if (on) {
            this.mCameraPreview.openFlash();
        } else {
            this.mCameraPreview.closeFlash();
        }
    }

    @Override
    public void onScanResume() {
        restartScan();
    }

    @Override
    public void onScanPause() {
        // Queued frames and unhandled results are dropped, and any pending one-shot request is
        // cancelled, before the camera is released; onScanResume reopens it through restartScan.
        if (this.mCameraDecodeHandler != null) {
            this.mCameraDecodeHandler.removeCallbacksAndMessages(null);
        }
        if (this.mDecodeResultHandler != null) {
            this.mDecodeResultHandler.removeCallbacksAndMessages(null);
        }
        if (this.mCamera != null) {
            try {
                this.mCamera.setOneShotPreviewCallback(null);
            } catch (Exception unused) {
            }
        }
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mOneShotPreviewCallbackRunnable);
        }
        stopCamera();
    }

    @Override
    public void onScanDestory() {
        if (this.mDecodeHandlerThread != null) {
            this.mDecodeHandlerThread.quit();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int width = previewSize.width;
        int height = previewSize.height;
        // What 1 marks a frame for CameraDecodeHandler; width and height go in arg1 and arg2, and
        // the raw bytes go in obj.
        this.mCameraDecodeHandler.sendMessage(this.mCameraDecodeHandler.obtainMessage(1, width, height, data));
    }

    public interface HandleDecodeResultListener {
        void handleDecodeResult(String result, byte[] data, int width, int height);

        void openCamerError();
    }
}

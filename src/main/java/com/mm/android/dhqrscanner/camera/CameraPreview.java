/*
 * A SurfaceView that shows the camera preview once a Camera has been handed in with setCamera and
 * its surface exists. Whichever of the two comes second starts the preview, because both paths
 * call the same guarded start. A surface change restarts the preview and surface destruction stops
 * it. The torch is switched by rewriting the camera's parameters. Setting a camera also records
 * its preview size in the CameraConfigurationManager. Camera exceptions are printed and then
 * ignored.
 */
package com.mm.android.dhqrscanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.dhqrscanner.utils.QRScannerHelper;

/**
 * Shows the camera's preview while the camera is set and the surface exists; turned a quarter in
 * portrait, as the camera delivers landscape frames.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final CameraConfigurationManager cameraConfigurationManager;

    private Camera camera;

    private boolean surfaceCreated;

    public CameraPreview(Context context) {
        super(context);
        cameraConfigurationManager = new CameraConfigurationManager(context);
        getHolder().addCallback(this);
    }

    /**
     * Passing null drops the reference without stopping anything, so later stop and flash calls do
     * nothing.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null) {
            cameraConfigurationManager.initFromCameraParameters(camera);
            startCameraPreview();
        }
    }

    public CameraConfigurationManager getCameraConfigurationManager() {
        return cameraConfigurationManager;
    }

    private void startCameraPreview() {
        // This guard lets setCamera and surfaceCreated come in either order: the first call
        // returns here and the second one starts the preview.
        if (camera == null || !surfaceCreated) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            // Turns the preview 90 degrees in portrait and leaves it at 0 otherwise, matching the
            // landscape frames the camera delivers.
            camera.setDisplayOrientation(QRScannerHelper.isPortOrientation(getContext()) ? 90 : 0);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCameraPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Reads the camera's whole parameter set, changes only the flash mode and writes the set back.
     * A camera without that mode throws, and the exception is only printed.
     */
    private void setFlashMode(String mode) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface's size or format has changed, so the preview is stopped and then started
        // again on the same holder.
        stopCameraPreview();
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared first, so a setCamera call after this point will not start a preview
        // on a surface that is gone.
        surfaceCreated = false;
        stopCameraPreview();
    }
}

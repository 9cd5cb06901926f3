package com.mm.android.dhqrscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DHScannerViewTest {

    private String decoded;

    @Test
    public void aCameraFrameWithAQrCodeReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        DHScannerView scanner = new DHScannerView(app);
        scanner.setHandleDecodeResuleListener(new BaseScannerView.HandleDecodeResultListener() {
            @Override
            public void handleDecodeResult(String result, byte[] data, int width, int height) {
                decoded = result;
            }

            @Override
            public void openCamerError() {
            }
        });

        scanner.restartScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Camera.Size size = scanner.mCamera.getParameters().getPreviewSize();
        shadowOf(scanner.mCamera).invokePreviewCallback(nv21Frame("SN0001:SC01", size.width, size.height));
        for (int i = 0; i < 100 && decoded == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("SN0001:SC01", decoded);
        scanner.onScanPause();
        scanner.onScanDestory();
    }

    /** A camera frame (NV21: luminance, then grey chroma) that shows the code. */
    private static byte[] nv21Frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}

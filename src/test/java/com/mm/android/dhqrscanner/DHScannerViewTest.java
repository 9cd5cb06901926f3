/*
 * Two tests cover the scanner. The first registers one back camera with ShadowCamera and starts
 * DHScannerView scanning. It then feeds one NV21 preview frame that ZXing encoded from a QR code,
 * sized to the camera's preview size, and waits for the listener to receive the decoded text. The
 * second measures, lays out and draws ScannerStyleView into a 600 × 800 bitmap, once built in code
 * and once from an attribute set whose scan-line drawable is a colour, and checks pixels around
 * the scan rect. Decoding finishes later than the frame is delivered, so the first test polls
 * while idling the main looper.
 */
package com.mm.android.dhqrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DHScannerViewTest {

    /**
     * Written by the decode listener and read by the wait loop below.
     */
    private String decoded;

    @Test
    public void aCameraFrameWithAQrCodeReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The camera list now holds one back-facing camera, at id 0.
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
        // Runs the work the scanner posts within 500 ms of looper time; mCamera is read right
        // after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Camera.Size size = scanner.mCamera.getParameters().getPreviewSize();
        // The frame is built at the preview size the camera reports, so its byte count matches
        // what the scanner expects for one preview.
        shadowOf(scanner.mCamera).invokePreviewCallback(nv21Frame("SN0001:SC01", size.width, size.height));
        // Waits up to 100 × 20 ms = 2 s, idling each time so a result posted to the main thread
        // gets delivered.
        for (int i = 0; i < 100 && decoded == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("SN0001:SC01", decoded);
        // Pausing and then destroying the scanner ends the scan and leaves the camera free for
        // later tests.
        scanner.onScanPause();
        scanner.onScanDestory();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStyleViewDrawsItsCornersAndAScanLineOfAnyDrawable() {
        Application app = RuntimeEnvironment.getApplication();
        ScannerStyleView madeInCode = new ScannerStyleView(app);
        Rect rect = layOut(madeInCode);
        // The pixel at the scan rect's left edge, 10 px below its top, is blue when the view is
        // built in code.
        assertEquals(Color.BLUE, draw(madeInCode).getPixel(rect.left, rect.top + 10));

        AttributeSet colourLine = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dhscanner_scanLineDrawable, "@android:color/holo_red_dark").build();
        ScannerStyleView inflated = new ScannerStyleView(app, colourLine);
        rect = layOut(inflated);
        Bitmap shot = draw(inflated);
        boolean redLine = false;
        // Walks the rect's centre column from top to bottom; one pixel in the red colour is enough
        // to pass.
        for (int y = rect.top; y < rect.bottom; y++) {
            redLine |= shot.getPixel(rect.centerX(), y) == app.getColor(android.R.color.holo_red_dark);
        }
        assertTrue(redLine);
    }

    private static Rect layOut(ScannerStyleView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        // Both points are 800 × 600 here. The rect that getScanRect returns gives the area the
        // pixel checks look in.
        return view.getScanRect(new Point(800, 600), new Point(800, 600));
    }

    private static Bitmap draw(View view) {
        // The bitmap matches the 600 × 800 layout, so every coordinate inside the scan rect is a
        // valid pixel.
        Bitmap shot = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** A camera frame (NV21: luminance, then grey chroma) that shows the code. */
    private static byte[] nv21Frame(String text, int width, int height) throws Exception {
        // Encoding at the frame's own size maps each QR module onto frame pixels one for one.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds width×height luminance bytes, then half as many chroma bytes. For example,
        // 640 × 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // The whole array is filled with 128 first; the loop below overwrites the luminance part,
        // leaving the chroma at 128.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major: a dark module becomes luminance 0 and a light one 255.
                frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}

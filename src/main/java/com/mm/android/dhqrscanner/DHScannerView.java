/*
 * Supplies BaseScannerView's frame decoding through ZXing's MultiFormatReader, set up with
 * QRScannerHelper.DECODEHINTS. onHandleData is called on the decode thread with each frame,
 * already rotated if needed. It wraps the frame as a luminance source, either the whole frame or
 * only the scan rectangle when setScanInRect(true) was called and the rectangle fits. It returns
 * the decoded text, or null so that the base class asks for another frame.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mm.android.dhqrscanner.utils.QRScannerHelper;

public class DHScannerView extends BaseScannerView {

    private MultiFormatReader mMultiFormatReader;

    /**
     * False by default, so the whole frame is decoded until setScanInRect(true) is called.
     */
    private boolean mIsScanInRect = false;

    public DHScannerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.mMultiFormatReader = new MultiFormatReader();
        this.mMultiFormatReader.setHints(QRScannerHelper.DECODEHINTS);
    }

    @Override
    public String onHandleData(byte[] data, int width, int height, boolean isRetry) {
        Result result;
        try {
            try {
                PlanarYUVLuminanceSource planarYUVLuminanceSource = null;
                if (this.mIsScanInRect) {
                    // The style view is looked up by id among this view's children only while the
                    // field is null, so a view added later is still found on a later frame.
                    if (this.mScannerStyleView == null) {
                        this.mScannerStyleView = findViewById(R.id.dh_scannerstyle_view);
                    }
                    Rect scanRect = this.mScannerStyleView != null ? this.mScannerStyleView.getScanRect(this.mCameraPreview.getCameraConfigurationManager().getScreenResolution(), this.mCameraPreview.getCameraConfigurationManager().getPreviewResolution()) : null;
                    if (scanRect != null) {
                        // Crop to the scan rect only if it fits inside the frame
                        planarYUVLuminanceSource = scanRect.left + scanRect.width() <= width && scanRect.top + scanRect.height() <= height ? new PlanarYUVLuminanceSource(data, width, height, scanRect.left, scanRect.top, scanRect.width(), scanRect.height(), false) : new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                    }
                    if (planarYUVLuminanceSource == null) {
                        planarYUVLuminanceSource = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                    }
                } else {
                    planarYUVLuminanceSource = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                }
                // Any decode failure, including no code found, ends up as a null result, which
                // BaseScannerView's result handler treats like an empty string.
                result = this.mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(planarYUVLuminanceSource)));
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result != null ? result.getText() : null;
        } finally {
            // Reset runs after every frame, success or failure, so no state from one decode
            // carries into the next; this method does not read isRetry.
            this.mMultiFormatReader.reset();
        }
    }

    @Override
    public void setScanInRect(boolean inRect) {
        this.mIsScanInRect = inRect;
    }

    public DHScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public DHScannerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }
}

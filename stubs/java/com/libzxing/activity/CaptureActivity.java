package com.libzxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;

/**
 * Stand-in for the ZXing capture screen of the com.libzxing module (not served): it shows the
 * project's own DHScannerView full screen; the first code it decodes is returned as RESULT_OK with
 * the extra "result". If the camera can't be opened, the screen closes with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    private DHScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new DHScannerView(this);
        scannerView.setHandleDecodeResuleListener(new BaseScannerView.HandleDecodeResultListener() {
            @Override
            public void handleDecodeResult(String result, byte[] data, int width, int height) {
                setResult(RESULT_OK, new Intent().putExtra("result", result));
                finish();
            }

            @Override
            public void openCamerError() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.onScanResume();
    }

    @Override
    protected void onPause() {
        scannerView.onScanPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        scannerView.onScanDestory();
        super.onDestroy();
    }
}

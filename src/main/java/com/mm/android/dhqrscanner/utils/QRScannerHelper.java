/*
 * Helpers shared by the scanner: the decode hints passed to ZXing, a portrait check and a
 * dp-to-pixel conversion.
 */
package com.mm.android.dhqrscanner.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class QRScannerHelper {

    /**
     * The codes a device label may carry (QR and the common bar codes), read as UTF-8.
     */
    public static final Map<DecodeHintType, Object> DECODEHINTS = new EnumMap<>(DecodeHintType.class);

    static {
        // Limiting POSSIBLE_FORMATS to these seven makes the reader try only these symbologies on
        // each frame.
        DECODEHINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A));
        DECODEHINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    public static boolean isPortOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5, where truncation would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

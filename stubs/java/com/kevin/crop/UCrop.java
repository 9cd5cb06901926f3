// Stand-in for the UCrop builder of com.kevin:crop, which no registry serves.
// UCrop.of(source, destination).withTargetActivity(cls).withAspectRatio(x, y).start(activity) starts cls for a
// result with request code REQUEST_CROP (69). The started crop activity reads:
//   UCrop.getInput(getIntent())                              the image to crop (Uri, extra EXTRA_INPUT_URI)
//   UCrop.getOutput(getIntent())                             where to write the cropped image (Uri, extra EXTRA_OUTPUT_URI)
//   getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) and EXTRA_ASPECT_RATIO_Y (0 when no ratio was given)
// and answers setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)) once the output is written,
// or RESULT_CANCELED; UCrop.getOutput(data) reads the output Uri back from that answer.
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    public static final String EXTRA_INPUT_URI = "com.kevin.crop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.kevin.crop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "com.kevin.crop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.kevin.crop.AspectRatioY";

    private final Uri source;
    private final Uri destination;
    private Class<? extends Activity> targetActivity;
    private float aspectRatioX;
    private float aspectRatioY;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withTargetActivity(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, targetActivity)
                .putExtra(EXTRA_INPUT_URI, source)
                .putExtra(EXTRA_OUTPUT_URI, destination)
                .putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX)
                .putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getInput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_INPUT_URI);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}

package com.mm.android.mediaplaymodule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.openapi.DeviceOperateBusiness;
import com.common.openapi.IGetDeviceInfoCallBack;
import com.lorreno.opensdk.data.SdkInfo;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's camera screen. Started with the extra "device_info" (the device's JSON:
 * id, productId, deviceId, channelId, name), it shows the camera's live view through
 * LCOpenSDK_PlayWindow, under the token the SDK was started with, and renames or deletes the device
 * through DeviceOperateBusiness (whose worker the app registers), showing the answers; the
 * device's more-settings view, where the worker gives one, is added below.
 */
public class MediaPlayActivity extends Activity {

    private final LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();

    private String deviceInfoJson;

    private TextView titleText;

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceInfoJson = getIntent().getStringExtra("device_info");
        JSONObject deviceInfo;
        try {
            deviceInfo = new JSONObject(deviceInfoJson);
        } catch (Exception e) {
            deviceInfo = new JSONObject();
        }

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleText = new TextView(this);
        titleText.setText(deviceInfo.optString("name"));
        titleText.setTextSize(20);
        layout.addView(titleText);
        FrameLayout videoLayout = new FrameLayout(this);
        layout.addView(videoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (220 * density)));
        statusText = new TextView(this);
        layout.addView(statusText);
        final EditText nameInput = new EditText(this);
        nameInput.setHint("Device name");
        nameInput.setSingleLine();
        nameInput.setText(deviceInfo.optString("name"));
        layout.addView(nameInput);
        Button renameButton = new Button(this);
        renameButton.setText("Rename");
        layout.addView(renameButton);
        Button deleteButton = new Button(this);
        deleteButton.setText("Delete");
        layout.addView(deleteButton);
        View moreSettingView = DeviceOperateBusiness.getInstance().getMoreSettingView(this, deviceInfoJson);
        if (moreSettingView != null) {
            layout.addView(moreSettingView);
        }
        setContentView(layout);

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                DeviceOperateBusiness.getInstance().modifyDeviceName(deviceInfoJson, name, new IGetDeviceInfoCallBack.IModifyDeviceCallBack() {
                    @Override
                    public void deviceModify(boolean result) {
                        titleText.setText(name);
                        statusText.setText("Renamed");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        statusText.setText(throwable.getMessage());
                    }
                });
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceOperateBusiness.getInstance().deleteDevice(deviceInfoJson, new IGetDeviceInfoCallBack.IUnbindDeviceCallBack() {
                    @Override
                    public void unBindDevice(boolean result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        statusText.setText(throwable.getMessage());
                    }
                });
            }
        });

        playWindow.initPlayWindow(this, videoLayout, 0, false);
        playWindow.setWindowListener(new LCOpenSDK_EventListener() {
            @Override
            public void onPlayerResult(int index, final String code, int resultSource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(playWindow.isPlaying() ? "Live" : "Live view failed (" + code + ")");
                    }
                });
            }
        });
        String deviceId = deviceInfo.optString("deviceId");
        playWindow.playRtspReal(SdkInfo.getInstance().getToken(), deviceId, deviceId, deviceInfo.optInt("channelId"), 0, true);
    }

    @Override
    protected void onDestroy() {
        playWindow.stopRtspReal(false);
        playWindow.uninitPlayWindow();
        super.onDestroy();
    }
}

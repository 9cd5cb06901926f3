package com.mm.android.deviceaddmodule;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreno.opensdk.softap.LCOpenSDK_SoftAPConfig;
import com.mm.android.deviceaddmodule.model.DeviceAddModel;
import com.mm.android.deviceaddmodule.model.IDeviceBindBusiness;

/**
 * Stand-in for the vendor device-add module's screen (camera Wi-Fi set-up). Started with the
 * extras device_sn, device_sc, scan_string, bind_params and need_re_bind, it asks for the Wi-Fi
 * name and password, hands them to the device over SoftAP (LCOpenSDK_SoftAPConfig, the device
 * password being its security code) and, when the device answers that it is configured, runs the
 * bind business set in DeviceAddModel and shows its answer.
 */
public class DeviceAddActivity extends Activity {

    private static final int SOFT_AP_TIMEOUT = 60 * 1000;

    private EditText ssidInput;

    private EditText passwordInput;

    private Button connectButton;

    private TextView statusText;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LCOpenSDK_SoftAPConfig.MSG_WHAT) {
                onSoftAPAnswer(msg.arg1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final String deviceSn = extras.getString("device_sn");
        final String deviceSc = extras.getString("device_sc");
        String scanString = extras.getString("scan_string");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView deviceText = new TextView(this);
        deviceText.setText("Device " + deviceSn + (TextUtils.isEmpty(scanString) ? "" : "\n" + scanString)
                + (extras.getBoolean("need_re_bind") ? "\nBinds again" : ""));
        layout.addView(deviceText);
        ssidInput = new EditText(this);
        ssidInput.setHint("Wi-Fi name");
        ssidInput.setSingleLine();
        layout.addView(ssidInput);
        passwordInput = new EditText(this);
        passwordInput.setHint("Wi-Fi password");
        passwordInput.setSingleLine();
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordInput);
        connectButton = new Button(this);
        connectButton.setText("Connect");
        layout.addView(connectButton);
        statusText = new TextView(this);
        layout.addView(statusText);
        setContentView(layout);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = ssidInput.getText().toString().trim();
                if (TextUtils.isEmpty(ssid)) {
                    statusText.setText("Enter the Wi-Fi name");
                    return;
                }
                connectButton.setEnabled(false);
                statusText.setText("Sending the Wi-Fi to the device...");
                LCOpenSDK_SoftAPConfig.startSoftAPConfig(ssid, passwordInput.getText().toString(), deviceSn, deviceSc,
                        !TextUtils.isEmpty(deviceSc), handler, SOFT_AP_TIMEOUT);
            }
        });
    }

    private void onSoftAPAnswer(int result) {
        if (result != 0) {
            statusText.setText("Wi-Fi set-up failed (" + result + ")");
            connectButton.setEnabled(true);
            return;
        }
        IDeviceBindBusiness business = DeviceAddModel.getDeviceBindBusiness();
        if (business == null) {
            statusText.setText("The device is on Wi-Fi");
            return;
        }
        statusText.setText("The device is on Wi-Fi; binding...");
        business.bindDevice(new IDeviceBindBusiness.BindCallback() {
            @Override
            public void onBindSucceed() {
                showBindAnswer("The device is bound");
            }

            @Override
            public void onBindFailed(String message) {
                showBindAnswer("Binding failed: " + message);
                connectButton.setEnabled(true);
            }
        });
    }

    private void showBindAnswer(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(text);
            }
        });
    }

    @Override
    protected void onDestroy() {
        LCOpenSDK_SoftAPConfig.cancel();
        super.onDestroy();
    }
}

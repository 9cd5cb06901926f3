package com.mm.android.deviceaddmodule.model;

/**
 * Stand-in for the vendor device-add module's bind hook: the app hands in how a device that is on
 * Wi-Fi gets bound to its account.
 */
public interface IDeviceBindBusiness {

    void bindDevice(BindCallback callback);

    interface BindCallback {
        void onBindSucceed();

        void onBindFailed(String message);
    }
}

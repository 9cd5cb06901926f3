package com.common.openapi;

/**
 * The answers of the device operations of DeviceOperateBusiness.
 */
public interface IGetDeviceInfoCallBack {

    interface IUnbindDeviceCallBack {
        void unBindDevice(boolean result);

        void onError(Throwable throwable);
    }

    interface IModifyDeviceCallBack {
        void deviceModify(boolean result);

        void onError(Throwable throwable);
    }
}

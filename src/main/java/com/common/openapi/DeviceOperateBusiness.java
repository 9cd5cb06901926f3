/*
 * Routes device delete, rename and more-settings requests from one shared instance to a worker
 * that the host registers through setDeviceOperateWorker. Until a worker is set, the delete and
 * rename calls do nothing and never invoke their callbacks, and getMoreSettingView returns null.
 */
package com.common.openapi;

import android.content.Context;
import android.view.View;

/**
 * Device delete, modify name and set more business operation encapsulation
 */
public class DeviceOperateBusiness {

    private static DeviceOperateBusiness instance;
    /**
     * Shared by every caller of the instance, so registering a new worker replaces the old one for
     * all of them.
     */
    private DeviceOperateWorker deviceOperateWorker;

    private DeviceOperateBusiness() {

    }

    /**
     * Synchronized so that concurrent first calls create exactly one instance.
     */
    public static synchronized DeviceOperateBusiness getInstance() {
        if (instance == null) {
            instance = new DeviceOperateBusiness();
        }
        return instance;
    }

    /**
     * Passing null turns the operations back into no-ops.
     */
    public void setDeviceOperateWorker(DeviceOperateWorker deviceOperateWorker) {
        this.deviceOperateWorker = deviceOperateWorker;
    }

    public void deleteDevice(String deviceId, IGetDeviceInfoCallBack.IUnbindDeviceCallBack iCallBack) {
        if (deviceOperateWorker != null) {
            deviceOperateWorker.deleteDevice(deviceId, iCallBack);
        }
    }

    public void modifyDeviceName(String deviceId, String newDeviceName, IGetDeviceInfoCallBack.IModifyDeviceCallBack iModifyDeviceCallBack) {
        if (deviceOperateWorker != null) {
            deviceOperateWorker.modifyDeviceName(deviceId, newDeviceName, iModifyDeviceCallBack);
        }
    }

    /**
     * A null context also yields null, so callers must handle a missing view.
     */
    public View getMoreSettingView(Context context, String deviceId) {
        if (deviceOperateWorker != null && context != null) {
            return deviceOperateWorker.getMoreSettingView(context, deviceId);
        }
        return null;
    }

    /**
     * The host implements this to perform the actual operations.
     */
    public interface DeviceOperateWorker {
        void deleteDevice(String deviceId, IGetDeviceInfoCallBack.IUnbindDeviceCallBack iCallBack);

        void modifyDeviceName(String deviceId, String newDeviceName, IGetDeviceInfoCallBack.IModifyDeviceCallBack iModifyDeviceCallBack);

        View getMoreSettingView(Context context, String deviceId);
    }


}

package com.mm.android.deviceaddmodule.model;

/**
 * Stand-in for the vendor device-add module's model: keeps the bind business that the next
 * DeviceAddActivity runs once the device is on Wi-Fi.
 */
public class DeviceAddModel {

    private static IDeviceBindBusiness deviceBindBusiness;

    public static void setDeviceBindBusiness(IDeviceBindBusiness deviceBindBusiness) {
        DeviceAddModel.deviceBindBusiness = deviceBindBusiness;
    }

    public static IDeviceBindBusiness getDeviceBindBusiness() {
        return deviceBindBusiness;
    }
}

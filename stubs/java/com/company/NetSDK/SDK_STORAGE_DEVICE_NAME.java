package com.company.NetSDK;

/** Stand-in for the NetSDK structure SDK_STORAGE_DEVICE_NAME: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class SDK_STORAGE_DEVICE_NAME {
}

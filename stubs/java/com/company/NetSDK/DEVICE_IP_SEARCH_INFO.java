package com.company.NetSDK;

/** Stand-in for the NetSDK structure DEVICE_IP_SEARCH_INFO: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class DEVICE_IP_SEARCH_INFO {
}

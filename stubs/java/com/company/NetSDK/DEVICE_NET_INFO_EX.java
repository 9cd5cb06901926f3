package com.company.NetSDK;

/** Stand-in for the NetSDK structure DEVICE_NET_INFO_EX: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class DEVICE_NET_INFO_EX {
}

package com.company.NetSDK;

/** Stand-in for the NetSDK structure SDK_SPLIT_MODE_INFO: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class SDK_SPLIT_MODE_INFO {
}

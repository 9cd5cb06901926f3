package com.company.NetSDK;

/** Stand-in for the NetSDK structure SDK_OUT_SPLIT_OPEN_WINDOW: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class SDK_OUT_SPLIT_OPEN_WINDOW {
}

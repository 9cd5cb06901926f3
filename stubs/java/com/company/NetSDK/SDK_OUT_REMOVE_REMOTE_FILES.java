package com.company.NetSDK;

/** Stand-in for the NetSDK structure SDK_OUT_REMOVE_REMOTE_FILES: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class SDK_OUT_REMOVE_REMOTE_FILES {
}

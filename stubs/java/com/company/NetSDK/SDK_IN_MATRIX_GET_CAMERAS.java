package com.company.NetSDK;

/** Stand-in for the NetSDK structure SDK_IN_MATRIX_GET_CAMERAS: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class SDK_IN_MATRIX_GET_CAMERAS {
}

package com.company.NetSDK;

/** Stand-in for the NetSDK structure NET_IN_SNAP_PIC_TO_FILE_PARAM: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class NET_IN_SNAP_PIC_TO_FILE_PARAM {
}

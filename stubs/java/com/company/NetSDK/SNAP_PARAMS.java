package com.company.NetSDK;

/** Stand-in for the NetSDK structure SNAP_PARAMS: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class SNAP_PARAMS {
}

package com.company.NetSDK;

/** Stand-in for the NetSDK structure BOOL_RET: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class BOOL_RET {
}

package com.company.NetSDK;

/** Stand-in for the NetSDK structure DEC_COMBIN_INFO: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class DEC_COMBIN_INFO {
}

package com.company.NetSDK;

/** Stand-in for the NetSDK structure LOG_SET_PRINT_INFO: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class LOG_SET_PRINT_INFO {
}

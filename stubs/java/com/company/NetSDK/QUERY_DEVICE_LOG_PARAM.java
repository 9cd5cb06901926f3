package com.company.NetSDK;

/** Stand-in for the NetSDK structure QUERY_DEVICE_LOG_PARAM: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class QUERY_DEVICE_LOG_PARAM {
}

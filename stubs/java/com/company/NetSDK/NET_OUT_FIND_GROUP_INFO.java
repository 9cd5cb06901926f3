package com.company.NetSDK;

/** Stand-in for the NetSDK structure NET_OUT_FIND_GROUP_INFO: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class NET_OUT_FIND_GROUP_INFO {
}

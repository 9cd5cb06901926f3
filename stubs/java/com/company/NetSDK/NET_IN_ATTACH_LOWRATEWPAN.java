package com.company.NetSDK;

/** Stand-in for the NetSDK structure NET_IN_ATTACH_LOWRATEWPAN: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class NET_IN_ATTACH_LOWRATEWPAN {
}

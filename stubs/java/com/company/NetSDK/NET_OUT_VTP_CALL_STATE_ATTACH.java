package com.company.NetSDK;

/** Stand-in for the NetSDK structure NET_OUT_VTP_CALL_STATE_ATTACH: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class NET_OUT_VTP_CALL_STATE_ATTACH {
}

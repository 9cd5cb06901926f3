package com.company.NetSDK;

/** Stand-in for the NetSDK callback CB_fTransComCallBack: the native library that calls it (INetSDK) can't be had here. */
public interface CB_fTransComCallBack {
}

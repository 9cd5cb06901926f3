package com.company.NetSDK;

/** Stand-in for the NetSDK callback CB_fSnapRev: the native library that calls it (INetSDK) can't be had here. */
public interface CB_fSnapRev {
}

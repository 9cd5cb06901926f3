package com.company.NetSDK;

/** Stand-in for the NetSDK structure DEV_DECODER_TV: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class DEV_DECODER_TV {
}

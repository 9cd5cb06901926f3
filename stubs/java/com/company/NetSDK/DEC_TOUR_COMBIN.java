package com.company.NetSDK;

/** Stand-in for the NetSDK structure DEC_TOUR_COMBIN: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class DEC_TOUR_COMBIN {
}

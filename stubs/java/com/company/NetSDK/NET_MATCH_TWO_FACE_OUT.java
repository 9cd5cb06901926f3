package com.company.NetSDK;

/** Stand-in for the NetSDK structure NET_MATCH_TWO_FACE_OUT: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class NET_MATCH_TWO_FACE_OUT {
}

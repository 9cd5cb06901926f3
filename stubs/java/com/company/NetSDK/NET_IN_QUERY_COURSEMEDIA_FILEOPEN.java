package com.company.NetSDK;

/** Stand-in for the NetSDK structure NET_IN_QUERY_COURSEMEDIA_FILEOPEN: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class NET_IN_QUERY_COURSEMEDIA_FILEOPEN {
}

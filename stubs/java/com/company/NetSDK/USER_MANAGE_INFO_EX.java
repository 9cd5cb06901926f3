package com.company.NetSDK;

/** Stand-in for the NetSDK structure USER_MANAGE_INFO_EX: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class USER_MANAGE_INFO_EX {
}

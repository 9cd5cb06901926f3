package com.company.NetSDK;

/** Stand-in for the NetSDK structure EM_TALK_DIRECTION: a plain holder; the native library that fills it (INetSDK) can't be had here. */
public class EM_TALK_DIRECTION {
}

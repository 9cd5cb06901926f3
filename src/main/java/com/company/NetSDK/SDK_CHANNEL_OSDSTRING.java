/*
 * Holds a channel's on-screen text settings: an enable flag and six slots, each pairing a position
 * with up to 20 characters.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_CHANNEL_OSDSTRING implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int[]  dwPosition;            
	public char[][] szStrings;
	public boolean bEnable;
	
	
	public SDK_CHANNEL_OSDSTRING()
	{
		dwPosition = new int[6];            
		szStrings = new char[6][20];
		bEnable = false;
	}
};

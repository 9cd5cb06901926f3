/*
 * Holds the panorama-switch alarm settings: an enable flag, a 7-by-6 grid of time sections and a
 * linkage handler.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_PANORAMA_SWITCH_CFG implements Serializable
{
	private static final long serialVersionUID = 1L;
	public boolean bEnable;
    public SDK_TSECT[][] stSect;
    public SDK_MSG_HANDLE struHandle;
    public SDK_PANORAMA_SWITCH_CFG()
	{
    	// Each of the 42 cells gets a separate object, so editing one cell never changes another.
    	stSect=new SDK_TSECT[7][6];
		for(int i=0;i<7;i++)
			for(int j=0;j<6;j++)
			    stSect[i][j] = new SDK_TSECT();
		
		struHandle=new SDK_MSG_HANDLE();		
	}
};

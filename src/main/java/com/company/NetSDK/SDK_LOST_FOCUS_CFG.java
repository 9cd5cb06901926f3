/*
 * Holds the lost-focus alarm settings: an arm or disarm switch, a 7-by-6 grid of time sections and
 * a linkage handler.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_LOST_FOCUS_CFG implements Serializable
{
	private static final long serialVersionUID = 1L;
	public boolean		bEnable;		// 布防/撤防
	public SDK_TSECT[][]	stSect;			// 时间段
	public SDK_MSG_HANDLE	struHandle;		// 联动方式
	
	public SDK_LOST_FOCUS_CFG()
	{
		// Every cell gets its own time-section object, so no grid entry is left null.
		stSect=new SDK_TSECT[7][6];
			for(int i=0;i<7;i++)
				for(int j=0;j<6;j++)
					stSect[i][j] = new SDK_TSECT();
		struHandle=new SDK_MSG_HANDLE();		 	
	 }
};

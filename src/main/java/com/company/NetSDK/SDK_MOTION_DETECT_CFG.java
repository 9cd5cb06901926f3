/*
 * Holds the motion-detection settings: a switch, a sensitivity level, a grid size, a detection
 * mask, a 7-by-6 time-section grid and a linkage handler.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MOTION_DETECT_CFG implements Serializable
{
	private static final long serialVersionUID = 1L;
	public byte byMotionEn;		// 移动侦测开关
	public int wSenseLevel;		// 灵敏度
	public int wMotionRow;           // 行数
	public int wMotionCol;           // 列数
	public byte[][] byDetected;
	public SDK_TSECT[][]   stSect;      // 时间段
	public SDK_MSG_HANDLE  struHandle;   // 联动方式
	
	public SDK_MOTION_DETECT_CFG()
	{
		// The mask is always 32 by 32, whatever wMotionRow and wMotionCol say, and the constructor
		// leaves both of those at zero.
		byDetected = new byte[32][32];
		stSect =  new SDK_TSECT[7][6];
		for(int i = 0; i < 7; i ++)
			for(int j = 0; j < 6; j ++)
				stSect[i][j] = new SDK_TSECT();
		struHandle = new SDK_MSG_HANDLE();
	}
};

/*
 * Input naming up to 32 monitor walls, 128 bytes per name, with a count.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_MONITORWALL_GET_ENABLE implements Serializable{
	private static final long serialVersionUID = 1L;
	public int   nMonitorWallNum;// 大屏信息个数
	public byte[][] szNames = new byte[32][2 * 64]; // 电视墙名
}

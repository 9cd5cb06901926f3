/*
 * Removal request for monitor walls: a count plus up to 32 names of 2 * 64 = 128 bytes.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_MONITORWALL_REMOVE implements Serializable {
	private static final long serialVersionUID = 1L;
	// 删除电视墙的个数
	public int   nMonitorWallNum;// 大屏信息个数
	// 必须包含所有要删除的电视墙名字，不需要删除的不能包含
	public byte[][] szNames = new byte[32][2 * 64]; // 电视墙名
}

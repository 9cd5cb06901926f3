/*
 * Input for starting a SCADA search by time range, device and IDs; the constructor creates both
 * time objects so neither is null.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_SCADA_START_FIND implements Serializable {
	private static final long serialVersionUID = 1L;
	public NET_TIME  stuStartTime;					// 开始时间
	public NET_TIME  stuEndTime;						// 结束时间
	public boolean bEndTime;					// 是否提供结束时间
	public byte[]  szDeviceID = new byte[64];			// 设备编号
	public byte[]  szID = new byte[32];					// 查询ID
	public int nIDsNum;						// 查询ID个数
	/**
	 * Up to 32 IDs of 32 bytes each.
	 */
	public byte[][] szIDs = new byte[32][32];			// 查询ID数组
	
	public NET_IN_SCADA_START_FIND(){
		stuStartTime = new NET_TIME();
		stuEndTime = new NET_TIME();
	}
}

/*
 * Result holding a repair status and up to 64 names of 128 bytes each, with a returned count.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_LV_STATE implements Serializable{
	private static final long serialVersionUID = 1L;
	public int emLVRepairStatus;			// 修复状态
	public int nRetLvNameNum;				// 实际返回的名称个数
	public byte[][] szLvName = new byte[64][128];		// 名称数组
}

/*
 * Input for querying collections on one monitor wall, either all of them or a named subset.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_MONITORWALL_GET_COLL_SCHD implements Serializable {
	private static final long serialVersionUID = 1L;
	public int nMonitorWallID;   // 大屏ID
	public boolean bAllCollections; // 是否要查询所有预案
	public int nCollectionNum; // 要查询的预案数目
	/**
	 * Room for 2 * 32 = 64 names, 64 bytes each.
	 */
	public byte[][] szCollections = new byte[2 * 32][64];//要查询的预案名称
}

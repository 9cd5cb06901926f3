/*
 * Carries a list of matrix camera entries whose length the caller picks, with every slot filled
 * with its own entry object.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_MATRIX_SET_CAMERAS implements Serializable 
{
	private static final long serialVersionUID = 1L;
	public int nCameraCount;
	public SDK_MATRIX_CAMERA_INFO[] pstuCameras = null;
	/**
	 * A count of zero gives an empty array, and a negative count makes the array allocation throw.
	 */
	public SDK_IN_MATRIX_SET_CAMERAS(int count)
	{
		nCameraCount = count;
		pstuCameras = new SDK_MATRIX_CAMERA_INFO[nCameraCount];
		for(int i =0; i < this.nCameraCount; i++)
		{
			pstuCameras[i]=new SDK_MATRIX_CAMERA_INFO();
			
		}
	}
};

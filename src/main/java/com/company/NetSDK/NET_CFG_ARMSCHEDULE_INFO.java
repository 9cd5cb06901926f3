/*
 * Arming schedule settings: an enable flag and an 8 by 6 grid of time sections, which the
 * constructor fills so no cell is null.
 */
package com.company.NetSDK;

import java.io.Serializable;

/************************************************************************
 ** 布防计划配置
 ***********************************************************************/
public class NET_CFG_ARMSCHEDULE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public NET_CFG_ARMSCHEDULE_INFO() {
        stuTimeSection =  new SDK_TSECT[8][6];
        for(int i = 0; i < 8; i++){
        	for(int j = 0; j < 6; j++){
        		// A separate SDK_TSECT per cell, so editing one section leaves the others
        		// unchanged.
        		stuTimeSection[i][j] = new SDK_TSECT();
        	}
        }
    }
    
    public boolean bEnable;                                                       // 使能开关
    public SDK_TSECT[][] stuTimeSection;                                // 布防时间段 
}

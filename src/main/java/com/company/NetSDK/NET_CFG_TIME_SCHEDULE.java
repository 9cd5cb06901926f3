/*
 * Time schedule with a holiday flag and an 8 by 6 grid of time sections, every cell created in the
 * constructor before use.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 时间表配置
 */
public class NET_CFG_TIME_SCHEDULE implements Serializable {
    private static final long serialVersionUID = 1L;
    public NET_CFG_TIME_SCHEDULE() {
        stuTimeSection =  new SDK_TSECT[8][6];
        for(int i = 0; i < 8; i++){
        	for(int j = 0; j < 6; j++){
        		stuTimeSection[i][j] = new SDK_TSECT();
        	}
        }
    }
    
    public boolean bEnableHoliday;
    public SDK_TSECT[][] stuTimeSection;
}

/*
 * Coaxial light settings with an enable flag and an 8 by 6 grid of time sections, every cell
 * created in the constructor so none is null.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 同轴灯光配置
 */
public class NET_CFG_COAXIAL_LIGHT_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public NET_CFG_COAXIAL_LIGHT_INFO() {
        stuTimeSection =  new SDK_TSECT[8][6];
        for(int i = 0; i < 8; i++){
        	for(int j = 0; j < 6; j++){
        		stuTimeSection[i][j] = new SDK_TSECT();
        	}
        }
    }
    
    public boolean bEnable;                                                       // 使能开关
    public SDK_TSECT[][] stuTimeSection;                                // 时间段 
}

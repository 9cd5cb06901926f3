package com.company.NetSDK;

import java.io.Serializable;

/**
 * 
 每个事件类型支持的报警联动配置总表
 */
public class NET_CFG_ALARM_MSG_HANDLE implements Serializable {
    /**
     * Fixed explicitly, so adding fields does not change the serialized identity that Java would
     * otherwise compute from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Allocates every nested object, array and array element, so no reference field or array slot
     * is null after construction and callers can write into them directly.
     */
    public NET_CFG_ALARM_MSG_HANDLE() {
        // Its own constructor fills its 8×6 section grid, so the whole schedule is usable once
        // this line runs.
        stuTimeSection = new NET_CFG_TIME_SCHEDULE();
        // The int[16] masks here (record, alarm out, extended alarm out, tour, snapshot, matrix)
        // each hold 16 × 32 = 512 bits.
        dwRecordMask = new int[16];
        // Of these 512 bits, nAlarmOutCount gives how many carry data.
        dwAlarmOutMask = new int[16];
        dwExAlarmOutMask = new int[16];
        stuPtzLink = new NET_CFG_PTZ_LINK[256];
        dwTourMask = new int[16];
        dwSnapshot = new int[16];
        dwMatrixMask = new int[16];
        stuPtzLinkEx = new NET_PTZ_LINK[256];
        stuSnapshotTitle = new NET_CFG_EVENT_TITLE[256];
        stuMailDetail = new NET_CFG_MAIL_DETAIL();
        stuVideoTitle = new NET_CFG_EVENT_TITLE[256];
        stuTour = new NET_CFG_TOURLINK[256];
        // Java allocates all 64 inner rows of 64 bytes here, so no row loop is needed, unlike the
        // object arrays below.
        szDBKeys = new byte[64][64];
        // These are fixed buffers of 1024 and 260 bytes, and longer content does not fit.
        byJpegSummary = new byte[1024];
        szAudioFileName = new byte[260];
        // Holds 8 entries, all 0 until set.
        emAccessControlType = new int[8];
        stuTalkback = new NET_CFG_TALKBACK_INFO();
        stuPSTNAlarmServer = new NET_CFG_PSTN_ALARM_SERVER();
        
        // One bound of 256 serves five arrays. If an array gets shorter this loop throws
        // ArrayIndexOutOfBoundsException, and if one gets longer its extra slots stay null.
        for ( int i = 0; i < 256; i++) {
        	stuPtzLink[i] = new NET_CFG_PTZ_LINK();
        	stuPtzLinkEx[i] = new NET_PTZ_LINK();
        	stuSnapshotTitle[i] = new NET_CFG_EVENT_TITLE();
        	stuVideoTitle[i] = new NET_CFG_EVENT_TITLE();
        	stuTour[i] = new NET_CFG_TOURLINK();
        }
    }
    
    public NET_CFG_TIME_SCHEDULE stuTimeSection; // 启用时间段 
	public boolean bRecordEnable; // 是否启用录象联动通道 
	public int nRecordLatch; // 延迟时间(秒) 
    public int[] dwRecordMask;//  <GET><SET><DYNAMIC>录象联动通道 
	public boolean bAlarmOutEn; // 是否启用报警输出联动<GET><SET> 
	public int nAlarmOutLatch; // 报警联动输出延迟
	public int[] dwAlarmOutMask; // <GET><SET><DYNAMIC>报警联动输出通道
	public boolean bExAlarmOutEn; // <GET><SET>扩展报警输出 数字量
	public int[] dwExAlarmOutMask; // <GET><SET><DYNAMIC> 扩展报警输出通道 
	public int nDelay; // <GET><SET>延时
	public boolean bReboot; // 是否联动重启
	public int nAlarmOutCount; // <GET><DYNAMIC>报警输出联动数, 即dwAlarmOutMask的有效数据位数 
	public int nChannelCount; //GET 通道的数量
	public boolean bBeepEnable; // 蜂鸣报警<GET><SET> 
	public int nBeepTime; // 蜂鸣时间(秒) <GET><SET>
	public NET_CFG_PTZ_LINK[] stuPtzLink; //PTZ联动的通道信息<GET><SET><DYNAMIC>
	public boolean bTipEnable; // 屏显提示<GET><SET> 
	public boolean bMailEnable; // 邮件服务<GET><SET> 
	public int[] dwTourMask; // 轮巡通道 <GET><SET><DYNAMIC>
	public int nTourNum; // 轮巡的画面数 <GET><DYNAMIC>
	public int nTourSplit; // 轮巡画面分割数 <GET><DYNAMIC>
	public boolean bTourEnable; // 轮巡<GET><SET> 
	public int[] dwSnapshot; // 抓图 <GET><SET><DYNAMIC>
	public int nSnapTitleNum; // 抓图通道数<GET><DYNAMIC> 
	public boolean bSnapshotTitleEn; // 抓图通道标题使能 <GET><SET>
	public boolean bSnapshotEn; // 抓图<GET><SET> 
	public boolean bLogEnable; // 日志<GET><SET> 
	public boolean bVideoTitleEn; // 字符叠加通道标题使能 <GET><SET>
	public int nVideoTitleNum; // 叠加通道数<GET><DYNAMIC> 
	public boolean bVoiceEnable; // 启用语音报警<GET><SET> 
	public int[] dwMatrixMask; // <GET><SET><DYNAMIC>矩阵联动
	public boolean bMatrixEnable; // <GET><SET>矩阵联动开关
	public boolean bMessageEnable; // 报警发消息到网络
	public boolean bMessageToNetEn; // 报警联动到显示终端
	public boolean bFlashEnable; // 是否启用补光灯
	public int nFlashLatch; // 补光灯延时时间
	public boolean bAlarmBellEn; // 是否启用警号
	public int nAlarmBellLatch; // 警号延时时间
    public boolean bPtzLinkEn; //<GET><SET>是否启用PTZ联动 
	public int nPtzLinkExNum; // <GET><DYNAMIC>PTZ联动数量 
	public boolean abSnapshotPeriod; // 报警抓图间隔是否支持可配置 
	public int nSnapshotPeriod; // <GET><SET>报警抓图间隔配置
	public boolean abMMSEnable; // 是否支持[bMMSEnable]
	public boolean bMMSEnable; // 彩信服务<GET><SET> 

	public boolean abPtzLinkEx; //是否支持PTZ联动详细信息
	public NET_PTZ_LINK[] stuPtzLinkEx; //PTZ联动详细信息<GET><SET><DYNAMIC> 
    public boolean abSnapshotTitle; //是否支持字符叠加详细信息 
	public NET_CFG_EVENT_TITLE[] stuSnapshotTitle; //字符叠加详细信息 <GET><SET><DYNAMIC>
	public boolean abMailDetail; //是否支持邮件联动详细信息 
	public NET_CFG_MAIL_DETAIL stuMailDetail; //邮件联动详细信息 
	public boolean abVideoMessageEn; //是否支持[bVideoMessageEn]
    public boolean bVideoMessageEn; //<GET><SET>视频发送使能开关 
	public boolean abVideoTitle; //是否支持视频信息发送中字符叠加详细信息 
	public NET_CFG_EVENT_TITLE[] stuVideoTitle; //视频叠加详细信息 <GET><SET><DYNAMIC> 
	public boolean abTour; //是否支持详细信息 
	public NET_CFG_TOURLINK[] stuTour; //轮巡联动详细信息 <GET><SET><DYNAMIC>
	public boolean abDBKeys; //是否支持外部联动数据库关键字段 信息
	public byte[][] szDBKeys;//报警联动数据库关键字信息 <GET><SET><DYNAMIC> 
	public int nDBKeysNum; //有效数据库关键字段个数 <GET><DYNAMIC>
	public boolean abJpegSummary;		//是否支持自定义图片简介
	public byte[] byJpegSummary;		//自定义图片简介
	public boolean abAudioFileName;		//是否支持自定义音频文件名称
	public byte[] szAudioFileName;	// 音频文件名称<GET><SET>
	public boolean abPlayTimes;			//是否支持音频播放次数
	public int nPlayTimes;			//播放次数<GET><SET> 
	public boolean abAccessControlEn;	//是否支持门禁联动使能
	public boolean bAccessControlEn;	//门禁联动使能标志<GET><SET> 
	public boolean abAccessControl;		//是否支持门禁报警联动
	public int	dwAccessControl;	//门禁报警联动<GET><SET><DYNAMIC> 1表示开  0表示关
	public int[] emAccessControlType;// 联动门禁类型 <GET><SET><DYNAMIC>
	
	public boolean abChannelCount;		//是否支持获取通道数
	public boolean abTalkBack;			//[SDK_TALKBACK的字段是否有效]<GET><SET>
	public NET_CFG_TALKBACK_INFO stuTalkback; //对讲联动信息

	public boolean abEventLatch;		//是否支持事件报警延时配置
	public int nEventLatch;			//联动上限延时<GET><SET><DYNAMIC> 
	public boolean abRecordEnable;		//是否支持[bRecordEnable]
	public boolean abMatrixMask;		//是否支持[dwMatrixMask]
	public boolean abRecordMask;		//是否支持[dwRecordMask]
	public boolean abAlarmBellEn;		//是否支持[bAlarmBellEn]
	public boolean abAlarmBellLatch;	//是否支持[nAlarmBellLatch]
	public boolean abRecordLatch;		//是否支持[nRecordLatch]
	public boolean abAlarmOutEn;		//是否支持[bAlarmOutEn]
	public boolean abAlarmOutLatch;		//是否支持[nAlarmOutLatch]
	public boolean abAlarmOutMask;		//是否支持[dwAlarmOutMask]
	public boolean abExAlarmOutEn;		//是否支持[bExAlarmOutEn]
	public boolean abExAlarmOutMask;	//是否支持[dwExAlarmOutMask]
	public boolean abAlarmOutCount;	//是否支持[nAlarmOutCount]
	public boolean abPtzLinkEn;		//是否支持[bPtzLinkEn]
	public boolean abBeepEnable;		//是否支持[bBeepEnable]
	public boolean abBeepTime;			//是否支持[nBeepTime]
	public boolean abTipEnable;		//是否支持[bTipEnable]
	public boolean abMailEnable;		//是否支持[bMailEnable]
	public boolean abTourEnable;		//是否支持[bTourEnable]
	public boolean abTourMask;			//是否支持[dwTourMask]
	public boolean abTourSplit;		//是否支持[nTourSplit]
	public boolean abSnapshotEn;		//是否支持[bSnapshotEn]
	public boolean abLogEnable;		//是否支持[bLogEnable]
	public boolean abVoiceEnable;		//是否支持[bVoiceEnable]
	public boolean abSnapshot;			//是否支持[dwSnapshot]
	public boolean abMatrixEnable;		//是否支持[bMatrixEnable]
	public boolean abMessageEnable;	//是否支持[bMessageEnable]
	public boolean abSnapshotTitleEn;	//是否支持[bSnapshotTitleEn] 抓图通道标题使能 <GET><SET>
	public boolean abVideoTitleEn;		//是否支持[bVideoTitleEn]
	public boolean abMessageToNetEn;	//是否支持[bMessageToNetEn]
	public boolean abFlashEn;			//是否支持[bFlashEnable]
	public boolean abFlashLatch;		//是否支持[nFlashLatch]
    public boolean abReboot;
    public boolean abSnapshotTimes;     //是否支持[nSnapshotTimes]
    public int nSnapshotTimes;
	

	public boolean abDelay;//是否支持延时时间
	public boolean abPSTNAlarmServer;
	public NET_CFG_PSTN_ALARM_SERVER stuPSTNAlarmServer;
	
	

}

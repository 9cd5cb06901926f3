package com.company.NetSDK;

/**
 * <b>功能：</b>配置设备WIFI无线网卡<br>
 */
public class NET_IN_SET_DEV_WIFI {
	private static final long serialVersionUID = 1L;
	public int			nEnable;					// 是否使能
	public byte[] 		szDevIP = new byte[64];		// IP地址
	public int			nConnectedFlag;				// 是否已连接
	public int			nLinkMode;					// 网络连接模式
	/**
	 * A fixed 36-byte buffer, so the SSID bytes must fit within it.
	 */
	public byte[]		szSSID = new byte[36];		// SSID
	public int			nEncryption;				// 网络安全加密类型
	public int			nKeyID;						// 默认密钥
	/**
	 * There are four key slots, each 32 bytes, and a longer key does not fit.
	 */
	public byte[][]		szKeys = new byte[4][32];	// 密钥字
	public int 			nKeyFlag;					// 密钥的格式
	public int 			nKeyType;					// 密钥的长度
	public int 			nPort;						// 端口号
	/**
	 * The WPA-PSK key has its own 128-byte buffer.
	 */
	public byte[]	 	szWPAKeys = new byte[128];	// WPA-PSK密钥字
}

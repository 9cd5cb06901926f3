/*
 * Gives Java callers a flat set of static entry points into device-networking functions
 * implemented in native libraries, and loads those libraries when the class is first used. Apart
 * from LoadLibrarys, every method is declared native, so each call crosses JNI and the Java types
 * only fix how arguments are passed. Results come back as a boolean, an int, or a long that other
 * methods here accept as a long argument. Callers also hand over arrays, callback objects and
 * parameter objects that native code can read or fill in. Class initialization runs LoadLibrarys
 * before the first native call, and a load failure is only printed, so it surfaces later as an
 * UnsatisfiedLinkError from whichever native method is called.
 */
package com.company.NetSDK;

/**
 * Holds only static members and no instance fields, so the Java side keeps no state of its own.
 * Every member is reached as INetSDK.Name(...), and anything that persists between calls, such as
 * registrations or open sessions, lives in native code.
 */
public class INetSDK{
	
	/**
	 * Takes one callback object and returns a boolean, the only success signal this declaration
	 * gives. Being a static member, its first use forces class initialization, so LoadLibrarys has
	 * already run before this call crosses JNI. If the libraries did not load, the call throws
	 * UnsatisfiedLinkError rather than returning false.
	 */
	public static native boolean Init(CB_fDisConnect cbDisConnect);
	
	/**
	 * Takes no arguments and returns void, so a caller gets no success or failure report from it.
	 * The Java class holds no state to reset, so whatever this call affects is held in native
	 * code.
	 */
	public static native void Cleanup();
	
	/**
	 * This setter and the two below each pass a single callback object and return void, so
	 * registration cannot report failure back to Java. JNI passes the object as a reference, not
	 * as a copy of its fields.
	 */
	public static native void SetAutoReconnect(CB_fHaveReConnect cbAutoConnect);
	
	public static native void SetSubconnCallBack(CB_fSubDisConnect cbSubDisConnect);
	
	public static native void SetSnapRevCallBack(CB_fSnapRev cbSnapRev);
	
	/**
	 * The port is a Java short, which is signed, so ports above 32767 must be passed in wrapped
	 * form. For example, 60000 becomes (short) 60000, which is -5536 with the same low 16 bits.
	 * The method returns a long, the type StopService and StopListenServer take as their only
	 * argument.
	 */
	public static native long ListenServer(String ip,
			short wPort,
			int protocol,
			CB_fServiceCallBack cbListen);
	
	/**
	 * Takes the same four kinds of value as ListenServer, but with the port first and the address
	 * second. The port is a short and the address a String, so the compiler rejects a call that
	 * swaps them. Port wrapping works as in ListenServer.
	 */
	public static native long StartService(short wListenPort,
			String ip,
			int protocol, 
			CB_fServiceCallBack cbListen);
	
	/**
	 * Takes one long and returns a boolean. Java does no check on the value, so zero or any other
	 * number is passed straight to native code.
	 */
	public static native boolean StopService(long lServiceHandle);
	
	public static native void SetConnectTime(int nWaitTime, int nTryTimes);
	
	public static native int GetSDKVersion();
	
	public static native boolean MakeKeyFrame(long lLoginID, int nChannelNo, int nSubChannelNo);
	
	public static native void SetDVRMessCallBack(CB_fMessageCallBack cbMessage);
	
	public static native int GetLastError();

	/**
	 * Returns void, so a parameter object that native code does not accept cannot be reported
	 * through the return value.
	 */
	public static native void SetNetworkParam(NET_PARAM pNetParam);
	
	/**
	 * Unlike ListenServer and StartService, the port here is an int, so 60000 is passed as 60000
	 * with no wrapping. Device details can only come back through the NET_DEVICEINFO object,
	 * because the method returns a long. The caller must therefore create that object first, and
	 * native code writes into it.
	 */
	public static native long Login(String m_strIp, int wPort, String m_strUser,
			String m_strPassword, NET_DEVICEINFO LpDeviceInfo, Integer error);
	
	/**
	 * Adds an int and an untyped Object between the credentials and the device-info object.
	 * pCapParam is declared Object, so the compiler accepts any reference, including null. Whether
	 * it matches nSpecCap is decided only in native code.
	 */
	public static native long LoginEx(String m_strIp, int wPort,
			String m_strUser, String m_strPassword,
			int nSpecCap, Object pCapParam,
			NET_DEVICEINFO LpDeviceInfo, Integer error);
	
	/**
	 * Has the same shape as LoginEx except for the class of the device-info argument. Which of the
	 * two a call resolves to depends on the info class the caller has built.
	 */
	public static native long LoginEx2(String m_strIp, int wPort,
			String m_strUser, String m_strPassword,
			int nSpecCap, Object pCapParam,
			NET_DEVICEINFO_Ex lpDeviceInfo, Integer error);
	
	/**
	 * Bundles the address, port and credentials into one parameter object instead of separate
	 * arguments, so the caller fills that object before the call. The device-info and error
	 * arguments follow the LoginEx2 pattern.
	 */
	public static native long LoginEx3(NET_LOGIN_PARAM pstLoginParam,
			NET_DEVICEINFO_Ex pstDeviceInfo, Integer nErrorEx);
	
	public static native boolean Logout(long m_pLoginHandle);
	
	/**
	 * Results can land only in the elements of the caller's Object[] and in the Integer. Native
	 * code cannot grow a Java array, so the array, and any element objects the command needs, must
	 * already exist at the right length. The compiler accepts any element class, whatever
	 * dwCommand expects.
	 */
	public static native boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel,
			Object[] szOutBufferSize, Integer pInt, int waittime);
	
	/**
	 * The size is passed separately from the array and is not derived from pBuffer.length. Keeping
	 * dwBufSize within the array's length is therefore the caller's job, since Java does not check
	 * it.
	 */
	public static native boolean SendTransComData(long lSerialHandle, byte[] pBuffer, int dwBufSize);
	
	/**
	 * Mirrors GetDevConfig, but here the caller supplies the array contents. configParamSize is
	 * passed on its own and is not taken from configParam.length.
	 */
	public static native boolean SetDevConfig(long lLoginID,int dwCommand,
			int lChannel, Object[] configParam, int configParamSize);
	
	/**
	 * The command is a Java String, and the output buffer is a char[] of 16-bit UTF-16 units
	 * rather than bytes. Text written into it is read back as Java chars. The buffer's length is
	 * fixed when the caller allocates it.
	 */
	public static native boolean GetNewDevConfig(long lLoginID,
			String szCommand, int nObjectID, char[] szOutBuffer,
			int recvBytes, Integer err, int error);
	
	public static native boolean SetNewDevConfig(long lLoginID,
			String szCommand, int nObjectID, char[] szOutBuffer,
			long recvBytes, Integer rstart, Integer err, int error);
	
	/**
	 * The int command selects how native code treats inBuf, which the compiler sees only as
	 * Object. A parameter object meant for a different command still compiles cleanly.
	 */
	public static native boolean ControlDevice(long m_pLoginHandle,
			int m_nCommand, Object inBuf, int wait);
	
	public static native boolean QueryChannelName(long m_pLoginHandle,
			byte[] szChannelNames, Integer infoSize, int waittime);
	
	public static native boolean SetupChannelName(long m_pLoginHandle,
			byte[] szChannelNames);
	
	public static native boolean SetupDeviceTime(long pLoginHandle,
			NET_TIME pDeviceTime);
	
	public static native boolean QueryDeviceTime(long pLoginHandle,
			NET_TIME pDeviceTime, int dwWaitTime);
	
	public static native boolean QueryExtraRecordState(long pLoginHandle,
			byte[] pBuf, Integer dwMaxLen, int waittime);
	
	public static native boolean SetupExtraRecordState(long pLoginHandle,
			char[] szBuf, int nLen, int waittime);
	
	/**
	 * Adds an untyped output Object next to the untyped input. Both are declared Object, so
	 * passing them in the wrong order still compiles.
	 */
	public static native boolean ControlDeviceEx(long pLoginHandle,
			int nCommand, Object pInBuf, Object pOutBuf, int waittime);
	
	public static native boolean CapturePicture(long pLoginHanleEx1, String sPicFileName);
	
	public static native boolean ShutDownDev(long pLoginHanleEx1);
	
	public static native boolean RebootDev(long pLoginHanleEx1);
	
	/**
	 * Returns a long and takes the channel as an int; RealPlayEx adds an int after the channel.
	 * Both results are longs, the same type that StopRealPlay and StopRealPlayEx take. Nothing in
	 * Java ties a result to the stop call that should receive it.
	 */
	public static native long RealPlay(long m_pLoginHandle, int nChannelNo);
	
	public static native long RealPlayEx(long m_pLoginHandle,
			int nChannelID, int rType);
	
	public static native boolean StopRealPlay(long m_pLoginHandle);
	
	public static native boolean StopRealPlayEx(long m_pLoginHandleEx1);
	
	public static native boolean SaveRealData(long m_pLoginHandle, String fileName);
	
	public static native boolean StopSaveRealData(long m_pLoginHandleEx1);
	
	public static native boolean RecordStart();
	
	public static native boolean RecordStop();
	
	public static native boolean SetRealDataCallBack(long m_pLoginHandle, CB_fRealDataCallBack cbRealData);
	
	/**
	 * The Ex form adds an int dwUser after the callback. A plain int cannot carry a Java object
	 * reference, unlike the Object dwOwnerData taken by PlayBackBySynopsisFile, so any Java
	 * context for the callback has to sit elsewhere, for example in the callback object.
	 */
	public static native boolean SetRealDataCallBackEx(long m_pLoginHandle, CB_fRealDataCallBackEx cbRealData, int dwUser);
	
	public static native boolean SetEncryptRealDataCallBack(long m_pLoginHandle, CB_fEncryptRealDataCallBackEx cbRealData);
	
	/**
	 * Takes two long values where most calls take one. The compiler cannot tell them apart, so
	 * passing them in the wrong order compiles.
	 */
	public static native int GetStatiscFlux(long m_pLoginHandle,
			long m_realLoadHandle);
	
	public static native boolean SetVolume(long m_pLoginHandle, int nVolume);
	
	public static native boolean OpenSound(long m_pLoginHandle);
	
	public static native boolean CloseSound();
	
	public static native boolean QueryUserInfo(long m_pLoginHandle, USER_MANAGE_INFO userInfo, int waittime);
	
	public static native boolean QueryUserInfoEx(long m_pLoginHandle, USER_MANAGE_INFO_EX userInfo, int waittime);
	
	public static native boolean QueryUserInfoNew(long m_pLoginHandle, USER_MANAGE_INFO_NEW userInfo, int waittime);
	
	public static native boolean OperateUserInfo(long m_pLoginHandle,
			int m_nOperateType, Object pOpParam, Object pSubParam, int waitTime);
	
	public static native boolean OperateUserInfoEx(long lLoginID,
			int nOperateType, Object pOpParam, Object pSubParam, int nWaitTime);
	
	public static native boolean OperateUserInfoNew(long lLoginID,
			int nOperateType, Object pOpParam, Object pSubParam, int nWaitTime);
	
	/**
	 * The caller allocates both arrays. Native code can write into retstream but cannot enlarge
	 * it, so that array's length caps the output. lenstream is passed separately from both arrays'
	 * lengths. The int return is the only value handed back besides the array contents.
	 */
	public static native int g711aEncode(byte[] sample, byte[] retstream, int lenstream);
	
	public static native int g711uEncode(byte[] sample, byte[] retstream, int lenstream);
	
	/**
	 * Takes no length argument and returns void, so the array's own length is the only size
	 * information the call carries. A failure cannot show up as a return value.
	 */
	public static native void AudioDec(byte[] sample);
	
	public static native int TalkSendData(long pLoginHanleEx1, byte[] pSendBuf);
	
	public static native void SetSubcribeGPSCallBack(CB_fSubcribeGPSCallBack subcribeGPSCallBack);
	
	public static native boolean SubcribeGPS(long lLoginID, boolean isStart, int messageID, int reserved);
	
	public static native boolean SetGPSStatus(long lLoginID,
			NET_IN_SET_GPS_STATUS inparam, NET_OUT_SET_GPS_STATUS outparam, int waitTime);
	
	public static native long StartTalkEx(long pLoginHanleEx1, CB_pfAudioDataCallBack pfcb);
	
	public static native boolean StopTalkEx(long pLoginHanleEx1);
	
	public static native boolean PTZControl(long m_pLoginHandle,int nChannelNo,
			int nIndirection, int wIndex, boolean bStop);
	
	/**
	 * The action and both parameters are Java bytes, which are signed. A value of 200 must be
	 * written as (byte) 200, which Java stores as -56 with the same eight bits. A value outside
	 * -128..255 loses its high bits: (byte) 300 is 44.
	 */
	public static native boolean SDKPTZControl(long lLoginID,int nChannel,
			int dwPTZCommand, byte nPTZAction, byte nPTZParm1, byte nPTZParm2, boolean dwStep);
	
	/**
	 * Takes the same three values as ints, so they keep the full 32-bit range. For example, 300
	 * reaches native code as 300, where SDKPTZControl would send 44.
	 */
	public static native boolean SDKPTZControlEx(long lLoginID,int nChannel,
			int dwPTZCommand, int nPTZAction, int nPTZParm1, int nPTZParm2, boolean dwStep);
	
	public static native long StartSearchDevices(CB_fSearchDevicesCB pfDevicesDAlarm);
	
	public static native long StartSearchDevicesEx(NET_IN_STARTSERACH_DEVICE inparam, NET_OUT_STARTSERACH_DEVICE outparam);
	
	public static native boolean SetNetAccess(NET_IN_NETACCESS inparam, NET_OUT_NETACCESS outparam, int nWaitTime, String lpAppIP);
	
	public static native boolean StopSearchDevices(long lSearchDevicInfo);
	
	/**
	 * The caller sizes the DEVICE_NET_INFO array, and that size bounds how many entries native
	 * code can fill. The Integer next to it is a separate argument.
	 */
	public static native boolean SearchDevices(DEVICE_NET_INFO[] pDevNetInfo, Integer pRetInfo, int dwWaitTime);
	
	/**
	 * Uses the same callback type as StartSearchDevices, so one callback class can serve both
	 * searches. This form returns a boolean rather than a long.
	 */
	public static native boolean SearchDevicesByIPs(DEVICE_IP_SEARCH_INFO pDeviceFindParam,
			CB_fSearchDevicesCB pfSearchDevicesCB, int dwWaitTime);
	
	/**
	 * This group of account and password calls takes no login handle and ends with the local
	 * address as a String, like SetNetAccess above. Nothing in their signatures depends on an
	 * earlier Login.
	 */
	public static native boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn,
			NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int dwWaitTime, String lpAppIP);
	
	/**
	 * Takes the same arguments as InitDevAccount plus a trailing device address. Both addresses
	 * are Strings, so swapping the local and device addresses compiles without error.
	 */
	public static native boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT pAccountParam,
			NET_OUT_INIT_DEVICE_ACCOUNT lpAccountParam, int dwWaitTime, String lpAppIP, String lpDeviceIP);
	
	public static native boolean InitAccount(NET_IN_INIT_ACCOUNT pAccountParamIn,
			NET_OUT_INIT_ACCOUNT pAccountParamOut, int dwWaitTime, String lpAppIP);
	
	public static native boolean InitAccountByIP(NET_IN_INIT_ACCOUNT pAccountParamIn,
			NET_OUT_INIT_ACCOUNT pAccountParamOut, int dwWaitTime, String lpAppIP,
			String lpDeviceIP);
	
	public static native boolean ResetPwd(NET_IN_RESET_PWD pResetPwdIn,
			NET_OUT_RESET_PWD pResetPwdOut, int dwWaitTime, String lpAppIP);
	
	public static native boolean GetPwdSpecification(NET_IN_PWD_SPECI pPwdSpeciIn,
			NET_OUT_PWD_SPECI pPwdSpeciOut, int dwWaitTime, String lpAppIP);
	
	public static native boolean GetDescriptionForResetPwd(NET_IN_DESCRIPTION_FOR_RESET_PWD pResetPwdIn,
			NET_OUT_DESCRIPTION_FOR_RESET_PWD pResetPwdOut, int dwWaitTime, String lpAppIP);
	
	public static native boolean SetSecurityKey(long lLoginID, byte[] pKeySN);
	
	public static native boolean SetLocalMode(long lLoginID, int emMode, Object pMode);
	
	public static native boolean SetDeviceMode(long lLoginID, int emModule, Object pModule);
	
	public static native boolean GetMobileSIMInfo(long lLoginID,
			int emType, Object pInBuf, Object pOutBuf, int dwWaitTime);
	
	/**
	 * Takes no wait time, unlike QueryIOControlState below. Both pass an Object[], so the compiler
	 * accepts any element class.
	 */
	public static native boolean IOControl(long lLoginID, int emType, Object[] szInBuf);
	
	public static native boolean QueryIOControlState(long lLoginID, int emType,
			Object[] pState, Integer dwStateSize, int dwWaitTime);
	
	public static native boolean PauseBurn(long lLoginID, boolean bPause);
	
	/**
	 * wFlux is a short, so values above 32767 must be passed wrapped. For example, 40000 becomes
	 * (short) 40000, which is -25536.
	 */
	public static native boolean SetMaxFlux(long lLoginID, short wFlux);
	
	/**
	 * Neither array comes with a separate length, so each array's own length is the only size
	 * information for that buffer. pOutBuffer has to be allocated large enough before the call.
	 */
	public static native boolean TransmitInfoForWeb(long pLoginHanleEx1, byte[] pInBuffer,
			byte[] pOutBuffer, int dwMilliseconds);
	
	public static native boolean TransmitInfoForWebEx(long lLoginID,
			NET_IN_TRANSMIT_INFO pInParam, NET_OUT_TRANSMIT_INFO pOutParam, int dwWaitTime);
	
	public static native boolean ResetWebPwd(long lLoginID, NET_IN_REST_WEB_PWD lpRestPwdInParam,
			NET_OUT_REST_WEB_PWD lpRestPwdOutParam, int dwCmdTime);
	
	public static native boolean GetMonitorWallCollections(long lLoginID,
			SDK_IN_WM_GET_COLLECTIONS pInParam, SDK_OUT_WM_GET_COLLECTIONS pOutParam, int waittime);
	
	public static native boolean SaveMonitorWallCollection(long lLoginID,
			SDK_IN_WM_SAVE_COLLECTION pInParam, SDK_OUT_WM_SAVE_COLLECTION pOutParam, int waittime);
	
	public static native boolean RenameMonitorWallCollection(long lLoginID,
			SDK_IN_WM_RENAME_COLLECTION pInParam, SDK_OUT_WM_RENAME_COLLECTION pOutParam, int waittime);
	
	public static native boolean LoadMonitorWallCollection(long lLoginID,
			SDK_IN_WM_LOAD_COLLECTION pInParam, SDK_OUT_WM_LOAD_COLLECTION pOutParam, int waittime);
	
	/**
	 * One of several Attach/Detach pairs in this class: the Attach call returns a long and the
	 * matching Detach call takes a single long. Nothing in Java links the two, so the caller keeps
	 * the value returned here to pass back later.
	 */
	public static native long MonitorWallAttachTour(long lLoginID,
			NET_IN_WM_ATTACH_TOUR pInParam, NET_OUT_WM_ATTACH_TOUR pOutParam, int waittime);
	
	public static native boolean MonitorWallDetachTour(long lAttachID);
	
	public static native boolean PowerControl(long lLoginID,
			SDK_IN_WM_POWER_CTRL pInParam, SDK_OUT_WM_POWER_CTRL pOutParam, int waittime);
	
	public static native boolean QueryDecoderInfo(long lLoginID,
			DEV_DECODER_INFO pDecoderInfo, int dwWaitTime);
	
	public static native boolean QueryDecEncoderInfo(long lLoginID, int nDecChnID,
			DEV_ENCODER_INFO pEncoders, int dwWaitTime);
	
	public static native boolean QueryDecoderTVInfo(long lLoginID, int nChn,
			DEV_DECODER_TV pDecoderTVInfo, int dwWaitTime);
	
	public static native boolean QueryDecChannelFlux(long lLoginID, int nChn,
			DEV_DECCHANNEL_STATE pDecChannelRemain, int dwWaitTime);
	
	public static native boolean SetDecPlaybackPos(long lLoginID, CB_fDecPlayBackPosCallBack fCallBack);
	
	public static native long SwitchDecTVEncoder(long lLoginID, int nChn, DEV_ENCODER_INFO pEncInfo);
	
	public static native boolean SetDecTVOutEnable(long lLoginID, byte[] abEnable, int nMatrix, int wWaitTime);
	
	public static native long CtrlDecTVScreen(long lLoginID,
			int nDecChn, boolean bEnable, int emScreenModel, Object pSplits, int dwWaitTime);
	
	public static native long DecTVPlayback(long lLoginID, int nDecChn, int emPlayback, Object anyp);
	
	public static native int AddTourCombin(long lLoginID, int nMatrix, int nGroup,
			byte[] pAddInfo, int nWaitTime, int waittime);
	
	public static native boolean CtrlDecoderTour(long lLoginID,
			int nMatrix, int nGroup, int nCommand);
	
	public static native boolean CtrlDecPlayback(long lLoginID,
			int nMatrix, int nChannel, int nPlayback, int nResv);
	
	public static native boolean SetDecoderTour(long lLoginID,
			int nMatrix, DEC_TOUR_COMBIN pCombin, int dwWaitTime);
	
	public static native boolean QueryDecoderTour(long lLoginID,
			int nMatrix, DEC_TOUR_COMBIN pCombin, int dwWaitTime);
	
	public static native boolean SetTourSource(long lLoginID,
			NET_IN_SET_TOUR_SOURCE szInBuf, NET_OUT_SET_TOUR_SOURCE szOutBuf, int dwWaitTime);
	
	public static native boolean SetTourCombin(long lLoginID, int nMatrix, int nGroup,
			int nDelayTime, byte[] pSetInfo, int wWaitTime, int waittime);
	
	public static native boolean DelTourCombin(long lLoginID, int nMatrix, int nGroup, int waittime);
	
	public static native boolean QueryTourCombin(long lLoginID,
			int nMatrix, int nGroup, DEC_COMBIN_INFO pInfo, int dwWaitTime);
	
	public static native boolean GetTourSource(long lLoginID,
			NET_IN_GET_TOUR_SOURCE pInParam, NET_OUT_GET_TOUR_SOURCE pOutParam, int waittime);
	
	public static native boolean GetAuthClassifyList(long lLoginID,
			NET_IN_GET_AUTHORITY_INFO_LIST lpInBuf, NET_OUT_GET_AUTHORITY_INFO_LIST lpOutBuf, int waitTime);
	
	/**
	 * Returns an int, the type CancelLoginTask accepts, where the login calls above return a long.
	 * Java widens an int to a long implicitly, so passing this result where a long is expected
	 * also compiles.
	 */
	public static native int PostLoginTask(NET_IN_POST_LOGIN_TASK pstInParam, NET_OUT_POST_LOGIN_TASK pstOutParam);
	
	public static native int CancelLoginTask(int iSequence);
	
	public static native boolean TrafficSnapByNetwork(long lLoginID, int nChannelID,
			NET_IN_SNAPSHOT pInParam, NET_OUT_SNAPSHOT pOutParam);
	
	public static native long StartLogin(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword,
			int bNoConcern, String pDeviceID, CB_fHaveLogin cbLogin);
	
	public static native boolean StopLogin(long lLoginID);
	
	public static native boolean SetCourseRecordState(long lLoginID, NET_IN_SET_COURSE_RECORD_STATE pInParam,
			NET_OUT_SET_COURSE_RECORD_STATE pOutParam, int waittime);
	
	public static native boolean FastPlayBack(long lPlayHandle);
	
	public static native boolean SlowPlayBack(long lPlayHandle);
	
	public static native boolean NormalPlayBack(long lPlayHandle);
	
	public static native boolean PlayBackControlDirection(long lPlayHandle, boolean bForwardPlay);
	
	/**
	 * The start and stop times are separate NET_TIME objects; passing the same instance for both
	 * compiles and gives native code one object for both roles. The data callback follows the
	 * position callback. Their types differ, so the compiler catches a swap.
	 */
	public static native long PlayBackByTimeEx(long lLoginID, int nChannelID,
			NET_TIME lpStartTime, NET_TIME lpStopTime,
			CB_fDownLoadPosCallBack cbDownLoadPos,
			CB_fDataCallBack cbDownLoadData);
	
	public static native long PlayBackByTime(long lLoginID, int nChannelID,
			NET_TIME lpStartTime, NET_TIME lpStopTime,
			CB_fDownLoadPosCallBack cbDownLoadPos);
	
	public static native boolean SetPlayBackStreamType(long lLoginID, int streamType);
	
	public static native boolean FindCloseEx(long lPlayHandle);
	
	public static native long FindFile(long lLoginID, int nChannelID,
			int nRecordFileType, String cardid, NET_TIME lpStartTime,
			NET_TIME lpStopTime, boolean bTime, int iMilliSecond);
	
	public static native long FindFileEx(long lLoginID, int nFileType,
			Object pInParam, int waittime);
	
	/**
	 * Results can land only in the caller's Object[] and in the int return. The array's length is
	 * fixed before the call.
	 */
	public static native int FindNextFileEx(long lFindHandle, int nFileType,
			Object[] pFindData, int waittime);
	
	public static native boolean SetPrivacyRecover(long lLoginID, boolean bEnable);
	
	/**
	 * Returns an int rather than a boolean, so a caller looping over results tests a number. Only
	 * one NET_RECORDFILE_INFO object is passed, so reusing it across calls leaves the caller
	 * holding whatever the latest call wrote into it.
	 */
	public static native int FindNextFile(long lFindHandle,
			NET_RECORDFILE_INFO lpFindData);
	
	public static native boolean FindClose(long lFindHandle);
	
	public static native boolean SetContact(long lLoginID, NET_IN_SET_CONTACT_INFO pInParam,
			NET_OUT_SET_CONTACT_INFO pOutParam, int waittime);
	
	public static native boolean GetContact(long lLoginID, NET_IN_GET_CONTACT_INFO pInParam,
			NET_OUT_GET_CONTACT_INFO pOutParam, int waittime);
	
	public static native long PlayBackByRecordFile(long lLoginID,
			NET_RECORDFILE_INFO lpRecordFile,
			CB_fDownLoadPosCallBack cbDownLoadPos);
	
	public static native long PlayBackByRecordFileEx(long lLoginID,
			NET_RECORDFILE_INFO lpRecordFile,
			CB_fDownLoadPosCallBack cbDownLoadPos, CB_fDataCallBack cbDownLoadData);
	
	public static native long PlayBackBySynopsisFile(long lLoginId,
			NET_SYNOPSISFILE_INFO lpSynopsisFile, CB_fDownLoadPosCallBack cbDownLoadPos,
			CB_fDataCallBack cbDownLoadData, Object dwOwnerData);
	
	public static native boolean PausePlayBack(long lPlayHandle, boolean bPause);
	
	public static native boolean SeekPlayBack(long lPlayHandle, int offsettime,
			int offsetbyte);
	
	public static native boolean StopPlayBack(long lPlayHandle);
	
	public static native long DownloadByTime(long lLoginID,
			int nChannelID, int nRecordFileType,
			NET_TIME lpStartTime,NET_TIME lpEndTime,
			String sSavedFileName,
			CB_fTimeDownLoadPosCallBack cbTimeDownLoadPos);
	
	/**
	 * Adds a data callback and an Object dwDataUser to DownloadByTime. An int passed in the last
	 * slot is autoboxed to Integer, so it reaches native code as an object reference, not as a raw
	 * number.
	 */
	public static native long DownloadByTimeEx(long lLoginID, int nChannelID, int nRecordFileType,
			NET_TIME lpStartTime,
		    NET_TIME lpEndTime,
		    String sSavedFileName,
		    CB_fTimeDownLoadPosCallBack cbTimeDownLoadPos,
		    CB_fDataCallBack cbTimeDownLoadData, Object dwDataUser);
	
	/**
	 * Differs from DownloadByTimeEx only by the int lConvertFlag placed before the final Object.
	 */
	public static native long DownloadByTimeEx2(long lLoginID, int nChannelID, int nRecordFileType,
			NET_TIME lpStartTime,
		    NET_TIME lpEndTime,
		    String sSavedFileName,
		    CB_fTimeDownLoadPosCallBack cbTimeDownLoadPos,
		    CB_fDataCallBack cbTimeDownLoadData, int lConvertFlag, Object dwDataUser);
	
	public static native long DownloadByRecordFile(long lLoginID,
			NET_RECORDFILE_INFO lpRecordFile,
			String sSavedFileName,
			CB_fDownLoadPosCallBack cbDownLoadPos);
	
	public static native long DownloadByRecordFileEx(long lLoginID, NET_RECORDFILE_INFO lpRecordFile,
			String sSavedFileName, CB_fDownLoadPosCallBack cbDownLoadPos, CB_fDataCallBack cbDownLoadData, Object dwDataUser);
	
	public static native boolean StopDownload(long lFileHandle);
	
	public static native boolean GetDownloadPos(long lFileHandle, Integer nTotalSize, Integer nDownLoadSize);
	
	public static native long RealLoadPicture(long lLoginID, int nChannelNum, int dwAlarmType,
			CB_fAnalyzerDataCallBack cbAlarmData);
	
	public static native long RealLoadPictureEx(long lLoginID, int nChannelNum,
			int dwAlarmType, boolean bNeedPicFile,
			CB_fAnalyzerDataCallBack cbAlarmData,
			Object dwUser);
	
	public static native boolean StopLoadPic(long lPlayHandle);
	
	public static native boolean SetupRecordState(long lLoginID, byte[] s1Record);
	
	public static native boolean SnapPictureEx(long lLoginID, SNAP_PARAMS stuSnapParams);
	
	public static native long RealPlayByDataType(long lLoginID, NET_IN_REALPLAY_BY_DATA_TYPE pInParam,
			NET_OUT_REALPLAY_BY_DATA_TYPE pOutParam, int dwWaitTime);
	
	/**
	 * Three untyped Object arguments follow the int type code. The compiler cannot catch them
	 * being passed in the wrong order, or being given classes meant for another type code. It
	 * accepts null for any of them.
	 */
	public static native boolean QueryDevInfo(long lLoginID, int emInfoType, Object pszInBuf,
			Object pszOutBuf, Object lpInterParam, int nWaitTime);
	
	/**
	 * nBufLen is a separate int and is not derived from pBuf, so it states a size that Java never
	 * checks. QueryDevStateEx adds an Integer after it.
	 */
	public static native boolean QueryDevState(long lLoginID, int nType, Object pBuf, int nBufLen);
	
	public static native boolean QueryDevStateEx(long lLoginID, int nType, 
			Object pBuf, int nBufLen, Integer pRetLen);
	
	public static native boolean QueryNetStat(long lLoginID, int nChn,
			Object pDiversityInfo, Object pConfig, Integer nLen, int nWaitTime);
	
	public static native boolean EnablePushMobilePusher(long lLoginID,
			NET_IN_ENABLE_PUSH_MOBILE_PUSHER pInParam, NET_OUT_ENABLE_PUSH_MOBILE_PUSHER pOutParam,
			int dwWaitTime);
	
	public static native boolean DoQueryCourseMediaFile(long lLoginID,
			NET_IN_QUERY_COURSEMEDIA_FILE pInParam, NET_OUT_QUERY_COURSEMEDIA_FILE pOutParam,
			int dwWaitTime);
	
	public static native boolean OpenQueryCourseMediaFile(long lLoginID,
			NET_IN_QUERY_COURSEMEDIA_FILEOPEN pInParam, NET_OUT_QUERY_COURSEMEDIA_FILEOPEN pOutParam,
			int dwWaitTime);
	
	public static native boolean CloseQueryCourseMediaFile(long lLoginID,
			NET_IN_QUERY_COURSEMEDIA_FILECLOSE pInParam, NET_OUT_QUERY_COURSEMEDIA_FILECLOSE pOutParam,
			int dwWaitTime);
	
	public static native boolean GetCompositePreviewChannel(long lLoginID,
			NET_IN_GET_COMPOSITE_PREVIEW_CHANNEL pInParam, NET_OUT_GET_COMPOSITE_PREVIEW_CHANNEL pOutParam,
			int dwWaitTime);
	
	public static native boolean GetLogicChannel(long lLoginID,
			NET_IN_GET_COURSE_LOGIC_CHANNEL pInParam, NET_OUT_GET_COURSE_LOGIC_CHANNEL pOutParam,
			int dwWaitTime);
	
	/**
	 * The method's own boolean and the BOOL_RET argument are two distinct values, so a successful
	 * call does not by itself say what BOOL_RET holds.
	 */
	public static native boolean QueryRecordTime(long lLoginID, int nChannelId, int nRecordFileType,
			NET_TIME pStartTime, NET_TIME pEndTime, String sCardid,
			BOOL_RET pbResult, int waittime);
	

	/**
	 * The final modifier on a parameter of a native method has no effect, because there is no Java
	 * body that could reassign it. It does not restrict what native code does with the object.
	 */
	public static native boolean QueryLogEx(long lLoginID, int nLogType, SDK_NEWLOG_ITEM[] pLogBuffer,
			Integer nMaxLogSize, final Integer pDone, int nWaitTime);
	
	
	public static native boolean OperateTrafficList(long lLoginID, NET_IN_OPERATE_TRAFFIC_LIST_RECORD pInParam,
			NET_OUT_OPERATE_TRAFFIC_LIST_RECORD pOutParam, int dwWaitTime);
	
	
	/**
	 * PacketData and ParseData take no login handle. They work from a file name and a caller-owned
	 * char[] buffer, so their signatures do not depend on a device session.
	 */
	public static native boolean PacketData(String szFileName, Object pPacketHead, char[] szPackBuffer,
			int nPackBufferLen);
	
	public static native boolean ParseData(String szFileName, char[] szPackBuffer, Object pPacketHead, Object pPacketData);
	
	
	public static native boolean GetPtzOptAttr(long lLoginID, int nChannelId, Object pInParam, int nWaitTime);

	public static native boolean GetLensInfo(long lLoginID, NET_IN_GETLENSINFO pInParam, NET_OUT_GETLENSINFO pOutParam, int nWaitTime);
	
	public static native boolean AdjustRelativeLensFocus(long lLoginID, NET_IN_ADJUSTRELATIVELENSFOCUS pInParam, NET_OUT_ADJUSTRELATIVELENSFOCUS pOutParam, int nWaitTime);
	
	public static native boolean GetSCADADeviceStatus(long lLoginID, NET_IN_GET_SCADA_STATUS pstuInParam, NET_OUT_GET_SCADA_STATUS pstuOutParam, int dwWaitTime);
	
	public static native boolean FaceRecognitionPutDisposition(long lLoginID, NET_IN_FACE_RECOGNITION_PUT_DISPOSITION_INFO pInParam, NET_OUT_FACE_RECOGNITION_PUT_DISPOSITION_INFO pOutParam, int nWaitTime);
	
	public static native boolean FaceRecognitionDelDisposition(long lLoginID, NET_IN_FACE_RECOGNITION_DEL_DISPOSITION_INFO pInParam, NET_OUT_FACE_RECOGNITION_DEL_DISPOSITION_INFO pOutParam, int nWaitTime);
    
	public static native boolean QueryDeviceLog(long lLoginID, QUERY_DEVICE_LOG_PARAM pInParam, Object[] pOutParam, Integer nMaxLogSize, int nWaitTime);
	
	public static native long AttachVideoStatSummary(long lLoginID, NET_IN_ATTACH_VIDEOSTAT_SUM lpInParam, NET_OUT_ATTACH_VIDEOSTAT_SUM lpOutParam, int dwWaitTime);
	
	public static native boolean DetachVideoStatSummary(long lAttachHandle);
	
	public static native boolean GetAlarmRegionInfo(long lLoginID, int nChannel, Object lpInParam, Object lpOutParam, int nWaitTime);
	
	public static native boolean SetAlarmRegionInfo(long lLoginID, int nChannel, Object lpInParam, Object lpOutParam, int nWaitTime);
	
	public static native boolean GetAlarmOutState(long lLoginID, NET_IN_GET_ALARM_OUT_STATE pInParam, NET_OUT_GET_ALARM_OUT_STATE pOutParam, int dwWaitTime);
	
	public static native boolean MatrixGetCameras(long lLoginID, SDK_IN_MATRIX_GET_CAMERAS pInParam, SDK_OUT_MATRIX_GET_CAMERAS pOutParam, int nWaitTime);
	
	public static native boolean MatrixSetCameras(long lLoginID, SDK_IN_MATRIX_SET_CAMERAS pInParam, SDK_OUT_MATRIX_SET_CAMERAS pOutParam, int nWaitTime);
	
	public static native boolean MatrixSwitch(long lLoginID, NET_IN_MATRIX_SWITCH lpInParam, NET_OUT_MATRIX_SWITCH lpOutParam, int dwWaitTime);
	
	public static native boolean MatrixAddCamerasByDevice(long lLoginID, SDK_IN_ADD_LOGIC_BYDEVICE_CAMERA pInParam, SDK_OUT_ADD_LOGIC_BYDEVICE_CAMERA pOutParam, int dwWaitTime);
	
	public static native boolean QueryMatrixCardInfo(long lLoginID, SDK_MATRIX_CARD_LIST pstuMatrixCardList, int nWaitTime);

	public static native boolean SetSplitSourceEx(long lLoginID, NET_IN_SET_SPLIT_SOURCE pInParam, NET_OUT_SET_SPLIT_SOURCE pOutParam, int dwWaitTime);
	
	/**
	 * Takes no long handle, unlike FindNextFile. Any link to an earlier search can only travel
	 * inside the two parameter objects. The method returns an int.
	 */
	public static native int FindNextRecord(NET_IN_FIND_NEXT_RECORD_PARAM param_in, NET_OUT_FIND_NEXT_RECORD_PARAM param_out, int waittime);
	
	public static native boolean AddMobilePusherNotification(long lLoginID, NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION pInParam, NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION pOutParam, int dwWaitTime);
	
	public static native boolean DelMobilePusherNotification(long lLoginID, NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION pInParam, NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION pOutParam, int dwWaitTime);
	
	public static native boolean DestroyTransComChannel(long lChannelID);
	/**
	 * The serial settings are four separate ints, so the compiler cannot catch the baud rate, bit
	 * size, stop setting and parity being passed in the wrong order.
	 */
	public static native long CreateTransComChannel(long lLoginID, int nType, int dwBaudrate, int nBitSize, int nStop, int nParity, CB_fTransComCallBack cbTransCom);
	public static native boolean QueryTransComParams(long lLoginID, int nType, SDK_COMM_STATE pCommState, int nWaitTime);
	
	public static native long AIOScreen(long m_pLoginHandle, NET_IN_AIO_SCREEN AIOAlarmScreen, NET_OUT_AIO_SCREEN AIOAlarmScreenOut, int timeout);
	public static native boolean BusConfirmEvent(long lPlayHandle,NET_IN_BUS_CONFIRM_EVENT stuIn,NET_OUT_BUS_CONFIRM_EVENT stuOut, int waittime);
	public static native boolean CheckCloudUpgrader(long lLoginID, NET_IN_CHECK_CLOUD_UPGRADER pstInParam, NET_OUT_CHECK_CLOUD_UPGRADER pstOutParam, int nWaitTime);
	public static native boolean CloudUpgraderCheck(NET_IN_CLOUD_UPGRADER_CHECK pstInParam, NET_OUT_CLOUD_UPGRADER_CHECK pstOutParam, int dwWaitTime);
	/**
	 * Unlike CloudUpgraderCheck, this call takes no wait time and returns a long rather than a
	 * boolean. CloudUpgraderStop is the call here that takes a single long.
	 */
	public static native long CloudUpgraderDownLoad(NET_IN_CLOUD_UPGRADER_DOWN pstInParam, NET_OUT_CLOUD_UPGRADER_DOWN pstOutParam);
	public static native boolean CloudUpgraderStop(long lCloudUpgradeConnID);
	public static native boolean CloseSplitWindow(long lLoginID, SDK_IN_SPLIT_CLOSE_WINDOW pstInParam, SDK_OUT_SPLIT_CLOSE_WINDOW pstOutParam, int dwWaitTime);
	public static native boolean ControlSpecialDevice(long lLoginID, int emType, Object pInBuf, Object pOutBuf, int dwWaitTime);
	public static native boolean DeleteDevConfig(long lLoginID,NET_IN_DELETECFG pInParam,NET_OUT_DELETECFG pOutParam,int dwWaitTime);
	public static native long AttachVK(long lLoginID, NET_IN_ATTACH_VK lpInParam, NET_OUT_ATTACH_VK lpOutParam, int	dwWaitTime);
	public static native boolean DetachVK(long lAttachHandle, int resver);
	public static native boolean GetVK(long lLoginID, NET_IN_GET_VKINFO lpInParam, NET_OUT_GET_VKINFO lpOutParam, int dwWaitTime);
	
	public static native boolean	ExecuteCloudUpgrader(long lLoginID, NET_IN_EXECUTE_CLOUD_UPGRADER pstInParam, NET_OUT_EXECUTE_CLOUD_UPGRADER pstOutParam, int nWaitTime);
	public static native long	 ExChangeData(long  lLoginID, NET_IN_EXCHANGEDATA  inParam, NET_OUT_EXCHANGEDATA  outParam, int     waittime );
	public static native boolean FindGroupInfo(long lLoginID, NET_IN_FIND_GROUP_INFO stuInParam, NET_OUT_FIND_GROUP_INFO stuOutParam, int dwWaitTime);
	public static native boolean FindRecord(long hLogin,NET_IN_FIND_RECORD_PARAM param_in,NET_OUT_FIND_RECORD_PARAM param_out,int waittime);
	public static native boolean FindRecordClose(long hLogin);
	/**
	 * lhandle sits between the channel and the point, and it is a long just like lLoginID, so the
	 * compiler cannot tell the two apart. The point is given as two doubles and the zoom as an
	 * int.
	 */
	public static native boolean FocusControl(long lLoginID, int nChannelId, long lhandle, double dbPointX, double dbPointY, int nZoom, int nWaitTime);
	
	public static native boolean GetCloudUpgraderState(long lConnID, NET_IN_GET_CLOUD_UPGRADER_STATE pstInParam, NET_OUT_GET_CLOUD_UPGRADER_STATE pstOutParam, int nWaitTime);
	public static native boolean GetDevCaps(long lLoginID, int nCommand, Object pValue, Object pInBuf,int nWaitTime);
	public static native boolean GetDevicePosition(long lLoginID, NET_IN_GET_DEVICE_POSITION pstuInParam, NET_OUT_GET_DEVICE_POSITION pstuOutParam, int dwWaitTime);
	public static native boolean SetDevicePosition(long lLoginID, NET_IN_SET_DEVICE_POSITION pstuInParam, NET_OUT_SET_DEVICE_POSITION pstuOutParam, int dwWaitTime);
	public static native boolean GetGDPRVersion(long lLoginID, Integer result, int ms);
	public static native void SetGDPREnable(boolean bEnable);
	public static native boolean GetMediaEncryptCaps(long lLoginID, NET_IN_GET_MEDIA_ENCRYPT_CAPS stuInParam, NET_OUT_GET_MEDIA_ENCRYPT_CAPS stuOutParam, int dwWaitTime);
	public static native boolean GetMemberNames(long lLoginID, NET_IN_MEMBERNAME stuInParam, NET_OUT_MEMBERNAME stuOutParam, int dwWaitTime);
	public static native boolean GetMobileSubscribeCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG lpInBuf, Integer lpSubcribedNum, int dwWaitTime);
	public static native boolean GetSmartLockRegisterInfo(long lLoginID, NET_IN_GET_SMART_LOCK_REGISTER_INFO stuInParam, NET_OUT_GET_SMART_LOCK_REGISTER_INFO stuOutParam, int dwWaitTime);
	
	public static native boolean GetSplitCaps(long lLoginID, int nChannel, SDK_SPLIT_CAPS pstuCaps, int dwWaitTime);
	public static native boolean GetSplitMode(long lLoginID, int nMaxCount, SDK_SPLIT_MODE_INFO lpModeInfo, int dwWaitTime);
	/**
	 * nMaxCount is passed separately from pWindowInfo, so nothing in Java keeps it at or below
	 * pWindowInfo.length. pRetLen is a separate argument.
	 */
	public static native boolean GetSplitSource(long lLoginID, int nMaxCount, int nWindowId, SDK_SPLIT_SOURCE[] pWindowInfo, Integer pRetLen, int dwWaitTime);

	public static native boolean GetSplitWindowRect(long lLoginID, SDK_IN_SPLIT_GET_RECT pstInParam, SDK_OUT_SPLIT_GET_RECT pstOutParam, int dwWaitTime);
	public static native boolean GetSplitWindowsInfo(long lLoginID, SDK_IN_SPLIT_GET_WINDOWS pstInParam, SDK_OUT_SPLIT_GET_WINDOWS pstOutParam, int dwWaitTime);
	public static native boolean GetSplitAudioOuput(long lLoginID, SDK_IN_GET_AUDIO_OUTPUT pstInParam, SDK_OUT_GET_AUDIO_OUTPUT pstOutParam, int dwWaitTime);
	public static native boolean GetStorageDeviceInfo(long lLoginID, String szPath, SDK_STORAGE_DEVICE lpStorageDevice, int dwWaitTime);
	public static native boolean GetStorageDeviceNames(long lLoginID, SDK_STORAGE_DEVICE_NAME[] lpStorageDeviceNames, Integer count, int dwWaitTime);

	public static native boolean MatchTwoFaceImage(long lLoginID,NET_MATCH_TWO_FACE_IN stuIn,NET_MATCH_TWO_FACE_OUT stuOut,int waittime);
	public static native long MultiPlay(long lPlayHandle, Object lpInParam);
	public static native boolean StopMultiPlay(long lMultiHandle);
	public static native boolean NASFileAuthenticate(long lLoginID, NET_IN_AUTHENTICATE lpInParam, NET_OUT_AUTHENTICATE lpOutParam, int dwWaitTime);
	public static native boolean NASFileModifyPassword(long lUserID, NET_IN_MODIFY_PASSWORD lpInParam, NET_OUT_MODIFY_PASSWORD lpOutParam, int dwWaitTime);
	public static native boolean NASFileSetUserAuthInfo(long lLoginID, NET_IN_SET_USER_AUTH_INFO lpInParam, NET_OUT_SET_USER_AUTH_INFO lpOutParam, int dwWaitTime);
	public static native boolean NASGetLogicVolumeStatus(long lLoginID, NET_IN_NAS_GETLOGICVOLUMESTATUS lpInParam, NET_OUT_NAS_GETLOGICVOLUMESTATUS lpOutParam, int nWaitTime);
	public static native long AttachNASRepairState(long lLoginID, NET_IN_ATTACH_NAS_REPAIRSTATE pInParam, NET_OUT_ATTACH_NAS_REPAIRSTATE pOutParam, int nWaitTime);
	public static native boolean DetachNASRepairState(long lAttachHandle);
	
	public static native boolean QueryNewSystemInfo(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer, Integer nOutBufferSize, int waittime);
	public static native boolean QuerySystemInfo(long lLoginID, int nSystemType, Object pSysInfoBuffer, int waittime);
	public static native boolean QueryProductionDefinition(long lLoginID, SDK_PRODUCTION_DEFNITION lpProductDefine, int dwWaitTime);

	public static native boolean RemoveRemoteFiles(long lLoginID, SDK_IN_REMOVE_REMOTE_FILES pstInParam, SDK_OUT_REMOVE_REMOTE_FILES pstOutParam, int nWaitTime);
	public static native boolean SC_Close(long lhandle);
	public static native boolean SC_InputData(long lhandle, byte[] pBuffer, int nBufferLen);
	/**
	 * SC_OpenFile is the only one of these three calls that does not take a long first, so it is
	 * the one that can start a sequence. SC_InputData and SC_Close both take a long first.
	 */
	public static native long SC_OpenFile(String szFileName, int nType);

	public static native boolean SendFileBurned(long lLoginID);
	public static native boolean SendUpgrade(long lUpgradeID);
	public static native boolean SetBlindRealChannel(long lLoginID, NET_IN_SET_BLIND_REAL_CHANNEL pInParam, NET_OUT_SET_BLIND_REAL_CHANNEL pOutParam, int dwWaitTime);
	public static native boolean GetDefaultRealChannel(long lLoginID, NET_IN_GET_DEFAULT_REAL_CHANNEL pInParam, NET_OUT_GET_DEFAULT_REAL_CHANNEL pOutParam, int dwWaitTime);
	public static native boolean GetRealPreviewChannel(long lLoginID, NET_IN_GET_REAL_PREVIEW_CHANNEL pInParam, NET_OUT_GET_REAL_PREVIEW_CHANNEL pOutParam, int dwWaitTime);
	/**
	 * Takes a single untyped output object with its size stated separately, where GetDevConfig
	 * takes an Object[]. The compiler does not check nOutParamSize against the object.
	 */
	public static native boolean GetConfig(long lLoginID, int dwCommand, int lChannel, Object pOutParam, int nOutParamSize, Object pReserved);
	public static native boolean SetConfig(long lLoginID, int dwCommand, int lChannel, Object pInParam, int nOutParamSize, Object pOutParam, Object pTempParam);
	public static native boolean SetRealplayBufferPolicy(long lRealHandle, NET_IN_BUFFER_POLICY lpInParam, int dwWaitTime);
	public static native boolean SetSmartLockUsername(long lLoginID, NET_IN_SET_SMART_LOCK_USERNAME stuInParam, NET_OUT_SET_SMART_LOCK_USERNAME stuOutParam, int dwWaitTime);
	public static native boolean SetSplitAudioOuput(long lLoginID, SDK_IN_SET_AUDIO_OUTPUT pstInParam, SDK_OUT_SET_AUDIO_OUTPUT pstOutParam, int dwWaitTime);
	public static native boolean SetSplitMode(long lLoginID, int nMaxCount, SDK_SPLIT_MODE_INFO lpModeInfo, int dwWaitTime);
	/**
	 * The parameter uses the C-style declarator pWindowInfo[], which Java treats exactly like
	 * SDK_SPLIT_SOURCE[]. dwWindowCount is a separate int and is not tied to the array's length.
	 */
	public static native boolean SetSplitSource(long lLoginID, int nMaxCount, int nWindowId, SDK_SPLIT_SOURCE pWindowInfo[], int dwWindowCount, int dwWaitTime);
	public static native boolean SetSplitTopWindow(long lLoginID, SDK_IN_SPLIT_SET_TOP_WINDOW pstInParam, SDK_OUT_SPLIT_SET_TOP_WINDOW pstOutParam, int dwWaitTime);
    public static native boolean SetSplitWindowRect(long lLoginID, SDK_IN_SPLIT_SET_RECT pstInParam, SDK_OUT_SPLIT_SET_RECT pstOutParam, int dwWaitTime);
	public static native boolean OpenSplitWindow(long lLoginID, SDK_IN_SPLIT_OPEN_WINDOW pstInParam, SDK_OUT_SPLIT_OPEN_WINDOW pstOutParam, int dwWaitTime);
	public static native boolean OperateSplit(long lLoginID, int emType, Object pInParam, Object pOutParam, int dwWaitTime);
	public static native long AttachSplitTour(long lLoginID, NET_IN_ATTACH_SPLIT_TOUR pInParam, NET_OUT_ATTACH_SPLIT_TOUR pOutParam, int nWaitTime);
	public static native boolean DetachSplitTour(long lAttachHandle);
	public static native boolean SnapPicture(long lLoginID, SNAP_PARAMS stuSnapParams);
	public static native boolean SnapPictureByEvent(long lLoginID, NET_IN_SNAP_BY_EVENT pInParam, NET_OUT_SNAP_BY_EVENT pOutParam, int dwWaitTime);
	public static native boolean SnapPictureToFile(long lLoginID, NET_IN_SNAP_PIC_TO_FILE_PARAM pInParam, NET_OUT_SNAP_PIC_TO_FILE_PARAM pOutParam, int dwWaitTime);
	public static native boolean SplitSetMultiSource(long lLoginID, NET_IN_SPLIT_SET_MULTI_SOURCE pstInParam, NET_OUT_SPLIT_SET_MULTI_SOURCE pstOutParam, int dwWaitTime);
	public static native boolean StartBurn(long lLoginID, final NET_IN_START_BURN lpInParam,final NET_OUT_START_BURN lpOutParam, int dwWaitTime);
	public static native long StartBurnSession(long lLoginID, NET_IN_START_BURN_SESSION pstInParam, NET_OUT_START_BURN_SESSION pstOutParam, int nWaitTime);
	public static native boolean StopBurnSession(long lBurnSession);
	public static native boolean BurnGetState(long lBurnSession, NET_IN_BURN_GET_STATE pstInParam, NET_OUT_BURN_GET_STATE pstOutParam, int nWaitTime);
	public static native boolean BurnMarkTag(long lBurnSession, NET_IN_BURN_MARK_TAG pstInParam, NET_OUT_BURN_MARK_TAG pstOutParam, int nWaitTime);
	/**
	 * These three calls share one signature, so a call written for one of them compiles unchanged
	 * against the others. The compiler cannot catch the wrong one being called.
	 */
	public static native boolean StartFind(long lLoginID, int nCommandType, Object pInBuf, Object pOutBuf, int dwWaitTime);
	public static native boolean DoFind(long lLoginID, int nCommandType, Object pInBuf, Object pOutBuf, int dwWaitTime);
	public static native boolean StopFind(long lLoginID, int nCommandType, Object pInBuf, Object pOutBuf, int dwWaitTime);
	public static native boolean StartFindFaceRecognition(long lLoginID, NET_IN_STARTFIND_FACERECONGNITION pInParam, NET_OUT_STARTFIND_FACERECONGNITION pOutParam, int dwWaitTime);
	public static native boolean DoFindFaceRecognition(NET_IN_DOFIND_FACERECONGNITION pInParam, NET_OUT_DOFIND_FACERECONGNITION pOutParam, int dwWaitTime);
	public static native boolean OperateFaceRecognitionDB(long lLoginID, NET_IN_OPERATE_FACERECONGNITIONDB pInParam, NET_OUT_OPERATE_FACERECONGNITIONDB pOutParam, int dwWaitTime);
	public static native boolean OperateFaceRecognitionGroup(long lLoginID, NET_IN_OPERATE_FACERECONGNITION_GROUP pInParam, NET_OUT_OPERATE_FACERECONGNITION_GROUP pOutParam, int dwWaitTime);
	/**
	 * None of these three number-statistics calls takes a wait time, unlike most calls here.
	 * DoFindNumberStat reports through an int return as well as its out-parameter object.
	 */
	public static native long StartFindNumberStat(long lLoginID, NET_IN_FINDNUMBERSTAT pstInParam, NET_OUT_FINDNUMBERSTAT pstOutParam);
	public static native int DoFindNumberStat(long lFindHandle, NET_IN_DOFINDNUMBERSTAT pstInParam, NET_OUT_DOFINDNUMBERSTAT pstOutParam);
	public static native boolean StopFindNumberStat(long lFindHandle);
	public static native long StartFindSCADA(long lLoginID, NET_IN_SCADA_START_FIND pInParam, NET_OUT_SCADA_START_FIND pOutParam, int dwWaitTime);
	public static native boolean DoFindSCADA(long lFindHandle, NET_IN_SCADA_DO_FIND pInParam, NET_OUT_SCADA_DO_FIND pOutParam, int dwWaitTime);
	public static native boolean StopFindSCADA(long lFindHandle);
	
	/**
	 * Takes three callback objects of distinct types, so the compiler catches any two being
	 * swapped. user1 is an int and cannot hold a Java object reference. StartPlayBackByRecordFile
	 * has the same tail.
	 */
	public static native long StartPlayBackByTime(long hLogin, int channel, NET_TIME starttime, NET_TIME endtime, CB_fDownLoadPosCallBack DownLoadPos, CB_fDataCallBack DataCallBack, CB_fRealPlayDisConnect callBack, int user1);
	public static native long StartPlayBackByRecordFile(long hLogin, NET_RECORDFILE_INFO lpRecordFile, CB_fDownLoadPosCallBack DownLoadPos, CB_fDataCallBack DataCallBack, CB_fRealPlayDisConnect callBack, int user1);
	public static native long StartRealPlay(long lLoginID,int nChn, int lWndID,Object pAlarmInfo,int nWaitTime);
	public static native long StartUploadFileBurned(long lUploadID, NET_IN_FILEBURNED_START pstInParam, NET_OUT_FILEBURNED_START pstOutParam, int nWaitTime);

	public static native long StartUploadRemoteFile(long lLoginID, SDK_IN_UPLOAD_REMOTE_FILE pstInParam, SDK_OUT_UPLOAD_REMOTE_FILE pstOutParam, CB_fUploadFileCallBack cbUploadFile);
	
	public static native long StartUpgrade(long lLoginID,String pchFileName, CB_fUpgradeCallBack cbUpgrade);
	public static native long StartUpgradeEx(long lLoginID, int emType, String pchFileName, CB_fUpgradeCallBack cbUpgrade);
	public static native boolean StopBurn(long lLoginID);
	public static native boolean StopFindFaceRecognition(long lFindeHandle);
	public static native boolean StopUploadFileBurned(long lUploadID);
	public static native boolean StopUploadRemoteFile(long lUploadHandle);
	public static native boolean StopUpgrade(long lUpgradeID);
	public static native boolean UploadRemoteFile(long lLoginID, SDK_IN_UPLOAD_REMOTE_FILE pstInParam, SDK_OUT_UPLOAD_REMOTE_FILE pstOutParam, int nWaitTime);
	
	public static native boolean DownloadRemoteFile(long lLoginID, final SDK_IN_DOWNLOAD_REMOTE_FILE lpInParam,final SDK_OUT_DOWNLOAD_REMOTE_FILE lpOutParam, int nWaitTime);
	/**
	 * The input is a char[] rather than a byte[], so each element is a 16-bit UTF-16 unit. Text
	 * held in a String can be passed via toCharArray() without an encoding step.
	 */
	public static native long FileTransmit(long lLoginID, int nMsgtype, char[] pchInBuf, CB_fTransFileCallBack filecb, int time);
	public static native boolean UpdateVK(long lAttachHandle, NET_IN_UPDATE_VKINFO lpInParam, NET_OUT_UPDATE_VKINFO lpOutParam, int dwWaitTime);
	public static native long DownloadMediaFile(long lLoginID, int emType, Object lpMediaFileInfo, String sSavedFileName, CB_fDownLoadPosCallBack cbDownLoadPos);
	public static native boolean StopDownloadMediaFile(long loginID);
	public static native long DownloadByDataType(long lLoginID, NET_IN_DOWNLOAD_BY_DATA_TYPE pInParam, NET_OUT_DOWNLOAD_BY_DATA_TYPE pOutParam, int dwWaitTime);
	/**
	 * Places the callback between the in and out objects, the same order as AttachDevComm,
	 * AttachBusState and AttachVTPCallState. AttachDeviceDiscovery puts its callback after the out
	 * object instead. The callback type differs from both parameter types, so the compiler catches
	 * a misplaced argument.
	 */
	public static native long AttachCAN(long lLoginID, NET_IN_ATTACH_CAN pInBuf, CB_fAttachCANCB pCBFun, NET_OUT_ATTACH_CAN pOutBuf, int waittime);
	public static native boolean DetachCAN(long lAttachHandle);
	public static native long AttachDevComm(long lLoginID, NET_IN_ATTACH_DEVCOMM pInParam, CB_fAttachDevCommCB cbDevComm, NET_OUT_ATTACH_DEVCOMM pOutParam, int nWaitTime);
	public static native boolean DetachDevComm(long lAttachHandle);
	public static native boolean EncryptString(NET_IN_ENCRYPT_STRING stuIn,NET_OUT_ENCRYPT_STRING stuOut,int waitTime);
	
	public static native boolean AddMission(long lLoginID, NET_IN_ADD_MISSION lpInParam, NET_OUT_ADD_MISSION lpOutParam, int dwWaitTime);
	public static native boolean AttachMission(long lLoginID, NET_IN_ATTACH_MISSION_PARAM pInParam, CB_fMissionInfoCallBack cbMissionInfo, NET_OUT_ATTACH_MISSION_PARAM pOutParam, int nWaitTime);
	public static native boolean DetachMission(long lAttachHandle);
    public static native boolean AlarmReset(long lLoginID, int nAlarmType, int nChn, Object pInBuf, int nWaitTime);
    public static native long AttachBurnCheckState(long lLoginID, NET_IN_ATTACH_BURN_CHECK pstInParam, NET_OUT_ATTACH_BURN_CHECK pstOutParam, int nWaitTime);
    public static native boolean DetachBurnCheckState(long lAttachHandle);
    public static native long AttachBurnState(long lLoginID, NET_IN_ATTACH_STATE pInParam, NET_OUT_ATTACH_STATE pOutParam, int nWaitTime);
    public static native boolean DetachBurnState(long lAttachHandle);
    public static native long AttachBusState(long lLoginID, NET_IN_BUS_ATTACH pInParam, CB_fBusStateCallBack cbBusState, NET_OUT_BUS_ATTACH pOutParam, int nWaitTime);
    public static native boolean DetachBusState(long lAttachHandle);
    public static native long AttachCameraState(long lLoginID, NET_IN_CAMERASTATE pInParam, NET_OUT_CAMERASTATE pOutParam, int nWaitTime);
    public static native boolean DetachCameraState(long lAttachHandle);
    public static native long AttachDeviceDiscovery(long lLoginID, NET_IN_ATTACH_DEVICE_DISCOVERY pInParam, NET_OUT_ATTACH_DEVICE_DISCOVERY pOutParam, CB_fAttachDeviceDiscoveryCB cbDeviceDiscovery, int nWaitTime);
    public static native boolean DetachDeviceDiscovery(long lAttachHandle);
    public static native boolean StartDeviceDiscovery(long lLoginID, NET_IN_START_DEVICE_DISCOVERY pInParam, NET_OUT_START_DEVICE_DISCOVERY pOutParam, int nWaitTime);
    public static native boolean StopDeviceDiscovery(long lLoginID, NET_IN_STOP_DEVICE_DISCOVERY pInParam, NET_OUT_STOP_DEVICE_DISCOVERY pOutParam, int nWaitTime);
    public static native long AttachLowRateWPAN(long lLoginID, NET_IN_ATTACH_LOWRATEWPAN pInParam, NET_OUT_ATTACH_LOWRATEWPAN pOutParam, int nWaitTime);
    public static native boolean DetachLowRateWPAN(long lAttachHandle);
    public static native boolean GetRemoteLowRateWPANCaps(long lLoginID, NET_IN_GET_REMOTELOWRATEWPAN_CAPS pInParam, NET_OUT_GET_REMOTELOWRATEWPAN_CAPS pOutParam, int nWaitTime);
    public static native boolean SetLowRateWPANPower(long lLoginID, NET_IN_SET_LOWRATEWPAN_POWER pInParam, NET_OUT_SET_LOWRATE_WPAN_POWER pOutParam, int nWaitTime);
    public static native long AttachMonitorWallScene(long lLoginID, NET_IN_ATTACH_MONITOR_WALL_SCENE pInParam, NET_OUT_ATTACH_MONITOR_WALL_SCENE pOutParam, int nWaitTime);
    public static native boolean DetachMonitorWallScene(long lAttachHandle);
    public static native boolean MonitorWallGetScene(long lLoginID, SDK_IN_MONITORWALL_GET_SCENE pInParam, SDK_OUT_MONITORWALL_GET_SCENE pOutParam, int nWaitTime);
    public static native boolean MonitorWallSetScene(long lLoginID, SDK_IN_MONITORWALL_SET_SCENE pInParam, SDK_OUT_MONITORWALL_SET_SCENE pOutParam, int nWaitTime);
    public static native boolean OperateMonitorWall(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);
    public static native long AttachPTZStatusProc(long lLoginID, NET_IN_PTZ_STATUS_PROC pInParam, NET_OUT_PTZ_STATUS_PROC pOutParam, int nWaitTime);
    public static native boolean DetachPTZStatusProc(long lAttachHandle);
    public static native long AttachVTPCallState(long lLoginID, NET_IN_VTP_CALL_STATE_ATTACH pInParam, CB_fVTPCallStateCallBack cbCallState, NET_OUT_VTP_CALL_STATE_ATTACH pOutParam, int nWaitTime);
    public static native boolean DetachVTPCallState(long lAttachHandle);
    public static native boolean AttachVideoAnalyseState(long lLoginID, NET_IN_ATTACH_VIDEOANALYSE_STATE pInParam, CB_fVideoAnalyseState cbVideoAnalyseState, NET_OUT_ATTACH_VIDEOANALYSE_STATE pOutParam, int nWaitTime);
    public static native boolean DetachVideoAnalyseState(long lAttachHandle);
    public static native long attachAIOFileProc(long lLoginID, NET_IN_ATTACH_AIO pInParam, NET_OUT_ATTACH_AIO pOutParam, int nWaitTime);
    public static native boolean detachAIOFileproc(long lAttachHandle);
    public static native long SetAIOAdvert(long lLoginID, NET_IN_SET_ADVERT pInParam, NET_OUT_SET_ADVERT pOutParam, int nWaitTime);
    
    /**
     * Source and destination are both Strings, so the compiler does not catch them being swapped.
     * No login handle is involved.
     */
    public static native boolean ConvertStreamFile(String szSrcFileName, String szDstFileName, int nType);
    /**
     * DelMobilePushNotify and DelMobileSubscribe take the same parameter classes, as do the two
     * Cfg deletes, so each pair is interchangeable to the compiler. All four reuse
     * NET_OUT_DELETECFG, the out class of DeleteDevConfig.
     */
    public static native boolean DelMobilePushNotify(long lLoginID, NET_MOBILE_PUSH_NOTIFY_DEL pInParam, NET_OUT_DELETECFG pOutParam, int nWaitTime);
    public static native boolean DelMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG_DEL pInParam, NET_OUT_DELETECFG pOutParam, int nWaitTime);
    public static native boolean DelMobileSubscribe(long lLoginID, NET_MOBILE_PUSH_NOTIFY_DEL pInParam, NET_OUT_DELETECFG pOutParam, int nWaitTime);
    public static native boolean DelMobileSubscribeCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG_DEL pInParam, NET_OUT_DELETECFG pOutParam, int nWaitTime);
    /**
     * The four setters here pair the same way. SetMobilePushNotify and SetMobileSubscribe take
     * identical parameter classes, and so do the two Cfg forms.
     */
    public static native boolean SetMobilePushNotify(long lLoginID, NET_MOBILE_PUSH_NOTIFY pInParam, Integer nError, Integer nRestart, int nWaitTime);
    public static native boolean SetMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG pInParam, Integer nError, Integer nRestart, int nWaitTime);
    public static native boolean SetMobileSubscribe(long lLoginID, NET_MOBILE_PUSH_NOTIFY pInParam, Integer nError, Integer nRestart, int nWaitTime);
    public static native boolean SetMobileSubscribeCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG pInParam, Integer nError, Integer nRestart, int nWaitTime);
    public static native boolean GetMobilePusherCaps(long lLoginID, NET_IN_GET_MOBILE_PUSHER_CAPS pInParam, NET_OUT_GET_MOBILE_PUSHER_CAPS pOutParam, int nWaitTime);
    
    public static native boolean GetCoaxialSensorInfo(long lLoginID, NET_IN_GET_COAXIAL_SENSOR_INFO pInParam, NET_OUT_GET_COAXIAL_SENSOR_INFO pOutParam, int nWaitTime);
    public static native boolean GetComPortDeviceChannelInfo(long lLoginID, NET_IN_GET_COM_PORT_DEVICE_CHANNEL_INFO pInParam, NET_OUT_GET_COM_PORT_DEVICE_CHANNEL_INFO pOutParam, int nWaitTime);
    public static native boolean GetCourseRecordMode(long lLoginID, NET_IN_GET_COURSE_RECORD_MODE pInParam, NET_OUT_GET_COURSE_RECORD_MODE pOutParam, int nWaitTime);
    public static native boolean SetCourseRecordMode(long lLoginID, NET_IN_SET_COURSE_RECORD_MODE pInParam, NET_OUT_SET_COURSE_RECORD_MODE pOutParam, int nWaitTime);
    public static native boolean OperateCourseCompositeChannel(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);
    public static native boolean OperateCourseCompositeChannelMode(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);
    public static native boolean OperateCourseRecordManager(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);
    public static native boolean OperateAccessControlManager(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);
    /**
     * The port is a short and wraps above 32767, as in ListenServer. The first two arrays are
     * byte[] and the last is char[], so the caller allocates all three beforehand and reads the
     * last one as 16-bit chars.
     */
    public static native boolean GetDVRIPByResolveSvr(String pchDVRIP, short wDVRPort, byte[] sDVRName, byte[] sDVRSerialNumber, char[] sGetIP);
    public static native boolean GetDevWifiListInfo(NET_IN_GET_DEV_WIFI_LIST pInParam, NET_OUT_GET_DEV_WIFI_LIST pOutParam, int nWaitTime);
    public static native boolean SetDevWifiInfo(NET_IN_SET_DEV_WIFI pInParam, NET_OUT_SET_DEV_WIFI pOutParam, int nWaitTime);
    public static native boolean GetInputChannelMedia(long lLoginID, NET_IN_GET_INPUT_CHANNEL_MEDIA pInParam, NET_OUT_GET_INPUT_CHANNEL_MEDIA pOutParam, int nWaitTime);
    public static native boolean GetMarkInfo(long lLoginID, NET_IN_GET_MARK_INFO pInParam, NET_OUT_GET_MARK_INFO pOutParam, int nWaitTime);
    public static native boolean SetMarkFile(long lLoginID, NET_IN_SET_MARK_FILE pInParam, NET_OUT_SET_MARK_FILE pOutParam, int nWaitTime);
    public static native boolean SetMarkFileByTime(long lLoginID, NET_IN_SET_MARK_FILE_BY_TIME pInParam, NET_OUT_SET_MARK_FILE_BY_TIME pOutParam, int nWaitTime);
    public static native boolean GetOperatorName(long lLoginID, NET_IN_GET_OPERATOR_NAME pInParam, NET_OUT_GET_OPERATOR_NAME pOutParam, int nWaitTime);
    public static native boolean GetPirAlarmParam(long lLoginID, NET_IN_GET_PIR_ALARM_PARAM pInParam, NET_OUT_GET_PIR_ALARM_PARAM pOutParam, int nWaitTime);
    public static native boolean SetPirAlarmParam(long lLoginID, NET_IN_SET_PIR_ALARM_PARAM pInParam, NET_OUT_SET_PIR_ALARM_PARAM pOutParam, int nWaitTime);
    public static native boolean GetRecordFilePassword(long lLoginID, NET_IN_GET_RECORD_FILE_PASSWORD pInParam, NET_OUT_GET_RECORD_FILE_PASSWORD pOutParam, int nWaitTime);
    public static native boolean GetRecordState(long lLoginID, NET_IN_GET_RECORD_STATE pInParam, NET_OUT_GET_RECORD_STATE pOutParam, int nWaitTime);
    public static native boolean GetRingFileList(long lLoginID, NET_IN_GET_RINGFILELIST pInParam, NET_OUT_GET_RINGFILELIST pOutParam, int nWaitTime);
    public static native boolean GetSelfCheckInfo(long lLoginID, NET_IN_GET_SELTCHECK_INFO pInParam, NET_SELFCHECK_INFO pOutParam, int nWaitTime);
    public static native boolean GetSensorCollectSupportList(long lLoginID, NET_IN_GET_SENSOR_COLLECT_SUPPORT_LIST pInParam, NET_OUT_GET_SENSOR_COLLECT_SUPPORT_LIST pOutParam, int nWaitTime);
    public static native boolean GetTalkDirection(long lLoginID, EM_TALK_DIRECTION emDirection);
    public static native boolean GetUnifiedStatus(long lLoginID, NET_IN_UNIFIEDINFOCOLLECT_GET_DEVSTATUS pInParam, NET_OUT_UNIFIEDINFOCOLLECT_GET_DEVSTATUS pOutParam, int nWaitTime);
    public static native boolean InitDevAccess(NET_IN_INIT_DEVICE_ACCESS pInParam, NET_OUT_INIT_DEVICE_ACCESS pOutParam, int dwWaitTime, String lpAppIP);
    /**
     * Takes its time window as NET_TIME_EX objects, unlike the NET_TIME objects used by the
     * playback and download calls. A NET_TIME built for those calls cannot be passed here.
     */
    public static native long LoadOffLineFile(long lLoginID, int nChannelID, int dwAlarmType, NET_TIME_EX lpStartTime, NET_TIME_EX lpEndTime, CB_fAnalyzerDataCallBack cbAlarmData);
    public static native boolean PauseLoadPic(long lLoadHandle, boolean bPause);
    public static native boolean LogOpen(LOG_SET_PRINT_INFO pLogInfo);
    public static native boolean LogClose();
    /**
     * LoginWithHighLevelSecurity takes no wait time, while LoginWithPolicy below does. Both return
     * a long, like the other login calls, and both carry their credentials inside parameter
     * objects.
     */
    public static native long LoginWithHighLevelSecurity(NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam, NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam);
    public static native long LoginWithPolicy(NET_IN_LOGIN_POLICY_PARAM pstInParam, NET_OUT_LOGIN_POLICY_PARAM pstOutParam, int nWaitTime);
    public static native boolean ModifyDevice(DEVICE_NET_INFO_EX pDevNetInfo, int nWaitTime);
    public static native boolean OrganizationAddNodes(long lLoginID, SDK_IN_ORGANIZATION_ADD_NODES pInParam, SDK_OUT_ORGANIZATION_ADD_NODES pOutParam, int nWaitTime);
    public static native boolean OrganizationDeleteNodes(long lLoginID, SDK_IN_ORGANIZATION_DELETE_NODES pInParam, SDK_OUT_ORGANIZATION_DELETE_NODES pOutParam, int nWaitTime);
    public static native boolean OrganizationGetNodes(long lLoginID, SDK_IN_ORGANIZATION_GET_NODES pInParam, SDK_OUT_ORGANIZATION_GET_NODES pOutParam, int nWaitTime);
    public static native boolean OrganizationSetNode(long lLoginID, SDK_IN_ORGANIZATION_SET_NODE pInParam, SDK_OUT_ORGANIZATION_SET_NODE pOutParam, int nWaitTime);
    public static native boolean QueryFurthestRecordTime(long lLoginID, int emRecordFileType, String pchCardid, NET_FURTHEST_RECORD_TIME pFurthrestTime, int nWaitTime);
    /**
     * QuickQueryRecordFile has exactly the same parameter list, so the compiler treats the two as
     * drop-in replacements. Results land in the caller-sized NET_RECORDFILE_INFO array. bTime
     * comes last, after the wait time.
     */
    public static native boolean QueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String pchCardid, NET_RECORDFILE_INFO[] nriFileinfo, Integer filecount, int waittime, boolean bTime);
    public static native boolean QuickQueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String pchCardid, NET_RECORDFILE_INFO[] nriFileinfo, Integer filecount, int waittime, boolean bTime);
    public static native boolean QueryRecordState(long lLoginID, byte[] pRSBuffer, Integer nRSBufferLen, int waittime);
    public static native boolean QueryRecordStatus(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmMonth, String pchCardid, NET_RECORD_STATUS pRecordStatus, int waittime);
    /**
     * Unlike QueryDevState, this call has no buffer-length int next to pBuf. Its only sizing
     * argument is the Integer that follows.
     */
    public static native boolean QueryRemotDevState(long lLoginID, int nType, int nChannelID, Object pBuf, Integer pRetLen, int waittime);
    public static native boolean QueryUserRights(long lLoginID, NET_IN_QUERYUSER_RIGHT pstInParam, NET_OUT_QUERYUSER_RIGHT pstOutParam, int nWaitTime);
    public static native boolean SetOperateCallBack(long lLoginID, CB_fMessDataCallBack cbMessData);
    public static native boolean SetOptimizeMode(int emType, Object pParam);
    public static native boolean SetupChannelOsdString(long lLoginID, int nChannelNo, SDK_CHANNEL_OSDSTRING struOsdString);
    public static native boolean StartListen(long lLoginID);
    public static native boolean StartListenEx(long lLoginID);
    public static native boolean StopListen(long lLoginID);
    /**
     * StopListenServer takes a long of the type ListenServer returns, while StopListen above takes
     * a login long. Both are plain longs, so the compiler does not stop one being passed to the
     * other.
     */
    public static native boolean StopListenServer(long lServerHandle);
	
	static {
		// Runs once, when the class is initialized, which happens on the first call to any static
		// method here. The libraries are therefore loaded, or the attempt fails, before any native
		// method first runs. LoadLibrarys is public, so a caller can invoke it again, but the
		// static initializer itself does not rerun.
		LoadLibrarys();
	}

	/**
	 * 加载各平台运行库，根据当前运行环境选择要加载的库。
	 */
	public static void LoadLibrarys()
	{
		// A single try covers all three branches, so a failed load ends the branch at once. If the
		// first library in a branch is missing, neither of the two after it is attempted.
		try 
		{
			// contains is a case-sensitive substring test. "Windows 10" matches, but "Linux" and
			// "Mac OS X" do not, and for those the vendor property decides the next branch.
			if((System.getProperty("os.name")).contains("Window"))
		{
			// Loads the same three names in the same order as the final else branch, so the branch
			// split only separates Android from everything else. System.loadLibrary maps each name
			// to a platform file via System.mapLibraryName; a name N becomes N.dll on Windows and
			// libN.so on Linux.
			System.loadLibrary("dhconfigsdk");
			System.loadLibrary("dhnetsdk");
			System.loadLibrary("jninetsdk");
		}
		else if((System.getProperty("java.vm.specification.vendor")).contains("Android"))
		{
			// Reached only when os.name lacks "Window" and the VM specification vendor contains
			// "Android". The first two names differ from the other branches, and the third is the
			// same. If the third library links against the first two, loading those first means
			// they are already in the process when it loads.
			System.loadLibrary("netsdk");
			System.loadLibrary("configsdk");
			System.loadLibrary("jninetsdk");
		}
		else
		{
			// Covers every platform not matched above, such as desktop Linux or macOS, using the
			// same calls as the Windows branch. Because of mapLibraryName, the same names resolve
			// to differently named files on each platform.
			System.loadLibrary("dhconfigsdk");
			System.loadLibrary("dhnetsdk");
			System.loadLibrary("jninetsdk");
		}
		}
		catch (UnsatisfiedLinkError e) {//运行库未加载则报错

			// Only UnsatisfiedLinkError is caught. It is printed to standard error and
			// initialization still completes, so the failure shows up again as an
			// UnsatisfiedLinkError when a native method whose symbol is not bound is called. Any
			// other throwable leaves the static initializer as ExceptionInInitializerError, and
			// later use of the class fails with NoClassDefFoundError.
			e.printStackTrace();
		}		
	}
	
	
}

/*
 * Drives a native PlayWindow for live view, device playback by record file or by time range, cloud
 * record playback and local file playback. The remote play calls store their inputs in
 * videoParameter, stamp customContext and queue a task that holds the window weakly, resolves the
 * device from a decoded play token or a status request, picks encrypt mode and stream type, tries
 * P2P before an RTSP URL or a built path, derives the key and starts the player. Failed requests
 * are saved in a report record and passed to onPlayerResult. Player errors go to
 * handlePlayerResult, whose password check reaches MyHandler, which re-queues the token-aware
 * tasks.
 */
package com.lorreno.opensdk.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lorreno.common.crypt.Encrypter;
import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.SdkInitializer;
import com.lorreno.opensdk.api.client.ClientContext;
import com.lorreno.opensdk.api.client.ServerParam;
import com.lorreno.opensdk.api.utils.RandomUtils;
import com.lorreno.opensdk.data.Call;
import com.lorreno.opensdk.data.CloudRecordData;
import com.lorreno.opensdk.data.DeviceRecordData;
import com.lorreno.opensdk.data.EnvironmentInfo;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.data.RealPlayData;
import com.lorreno.opensdk.data.UserEnvironmentData;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListenerProxy;
import com.lorreno.opensdk.runnable.WindowFlagRunnable;
import com.lorreno.opensdk.runnable.WindowStopRunnable;
import com.lorreno.opensdk.runnable.WindowUpdateRunnable;
import com.lorreno.opensdk.runnable.WindowVisibilityRunnable;
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util;
import com.lorreno.opensdk.utils.MD5Utils;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Instances are used in a fixed order: initPlayWindow creates the PlayWindow and the listener
 * adapter that most later calls rely on, setWindowListener and setVideoParameter may follow, then
 * most play, seek, pause and stop calls are queued under the key made from the player id plus
 * "PlayWindow", and uninitPlayWindow queues the final WindowStopRunnable. A new play call
 * overwrites videoParameter, customContext and the matching report record, so only the latest
 * session's state is kept on the window.
 */
public class LCOpenSDK_PlayWindow
{
    private static final String TAG = "LCOpenSDK_PlayWindow";

    private static final int DEFAULT_TIMEOUT = 1000;

    /**
     * Session tag: replaced with the current time in milliseconds by each play call and by the
     * three remote stop methods, copied into every PlayerParam built here through setContext, and
     * passed to playerListener with each result sent through onPlayerResult.
     */
    private String customContext = null;

    private String extraContext = null;

    /**
     * Caller's listener, stored by setWindowListener; MyHandler and the cloud branch of
     * handlePlayerResult call it directly, and openTouchListener captures whatever value it holds
     * at the time it is called.
     */
    private LCOpenSDK_EventListener eventListener;

    /**
     * Adapter installed on the PlayWindow by initPlayWindow; onPlayerResult forwards through it
     * and setWindowListener hands it a proxy around eventListener, so it must exist before
     * setWindowListener is called.
     */
    private PlayerListenerAdapter playerListener;

    /**
     * Observer stored through setLoginObserver; stopRtspReal and stopRtspPlayback remove it from
     * LoginListener and drop the reference, while stopCloud leaves it in place.
     */
    private LoginListener.ILoginObserver loginObserver;

    /**
     * Native view wrapper created by initPlayWindow and null until then; package visible so the
     * tasks and the handler in this class reach it directly.
     */
    PlayWindow playWindow;

    /**
     * Inputs of the latest play call plus values the tasks add later: platform, play type, the AH
     * replay flag and the cloud retry flag. MyHandler, rePlayByMts and handlePlayerResult rebuild
     * tasks from it, and each route that builds a legacy play path sets it to null.
     */
    VideoPlayParameter videoParameter;

    /**
     * Window index given to initPlayWindow; it is passed to the listener adapter there and to the
     * gesture listener by openTouchListener.
     */
    private int index;

    /**
     * Cleared by the live-view tasks as the first step of their run; isPlaying and setPlaying
     * expose it to other code.
     */
    private boolean playing;

    /**
     * Set by seek and seekAsync before their task is queued and cleared by reportPlaySuccess;
     * while it is set, a success does not save the device or cloud record, so the seek is not
     * counted as a new play.
     */
    private boolean seeking = false;

    /**
     * Same role as seeking, set by resume and resumeAsync.
     */
    private boolean resuming = false;

    /**
     * Mirrors the last setTcm call, which the token-aware tasks make with true exactly when they
     * chose encrypt mode 3, the mode picked when the ability string contains "TCM".
     */
    private boolean tcm;

    /**
     * Mirrors the last setAH call, which the tasks make with true exactly when they chose encrypt
     * mode 4, the mode used once the AH detail request has returned 1.
     */
    private boolean ah;

    /**
     * Whether the address handed to the player came from a P2P lookup; set just before the player
     * starts by PlayRealRunnableEx and by both playback-by tasks.
     */
    private boolean p2pTag = false;

    /**
     * Set true by the live tasks and the by-time task when the Easy4ip P2P lookup returns a
     * non-null result; that lookup's result is never used as the play address.
     */
    private boolean hasGetP2pPortSuccess = false;

    /**
     * Last anchor position used by doTranslate, in view pixels; each applied pan measures its
     * delta from here.
     */
    private float touchX;

    private float touchY;

    /**
     * Time in milliseconds when doTranslate last took a new anchor; moves arriving more than 300
     * ms after it take a new anchor instead of panning.
     */
    private long lastTouchTime = 0;

    /**
     * Report record of the current live play; each live task constructor replaces it, so its begin
     * time is the moment the task was created, before any wait in the queue.
     */
    private RealPlayData realPlayData;

    /**
     * Report record of the current device playback; created by the two PlayBackRunnable
     * constructors, or by the by-file and by-time tasks when none exists yet.
     */
    private DeviceRecordData deviceRecordData;

    /**
     * Report record of the current cloud play; each cloud task constructor replaces it.
     */
    private CloudRecordData cloudRecordData;

    /**
     * Last mode accepted by setSEnhanceMode; it is only assigned after the range check, so it
     * always lies between -1 and 4.
     */
    private int enhanceMode;

    /**
     * Runs once when the class loads: initializes the SDK, then, when a context is available,
     * points the logger at Logs/LCOpenSDK.log under the app's external cache directory, passing 10
     * * 1024 * 1024 = 10485760 as the size argument.
     */
    static
    {
        SdkInitializer.init();
        
        if (null != ClientContext.getContext())
        {
            Logger.setLogFile(ClientContext.getContext().getExternalCacheDir().getPath() + "/Logs/LCOpenSDK.log", 10 * 1024 * 1024, 1);
        }
    }

    /**
     * The ordinals, not the names, go to the P2P address lookups: RTSP is 0 and DHHTTP is 1.
     * DHHTTP is chosen when the device lists RTSV1 or RTSV2 for live view, or PBSV1 or PBSV2 for
     * playback, so reordering these constants changes the numbers sent.
     */
    public enum ProtoType
    {
        RTSP, DHHTTP
    }
    
    private ServerParam createServerParam(String streamEntryAddr)
    {
        if (TextUtils.isEmpty(streamEntryAddr))
        {
            return null;
        }
        
        // Splitting on every colon makes a scheme, a host and a port one part each; an address
        // with more colons, such as an IPv6 literal, falls through to the invalid branch.
        String[] params = streamEntryAddr.split(":");
        ServerParam serverParam = new ServerParam();
        // A bare host is taken as plain HTTP on port 80.
        if (params.length == 1)
        {
            serverParam.setHost(params[0]);
            serverParam.setPort(80);
            serverParam.setProtocol("http");
            Logger.d(TAG, "createServerParam length == 1, parameter: " + serverParam.getDescription());
        }
        else if (params.length == 2)
        {
            // Two parts are either scheme plus host or host plus port; only a first part starting
            // with "http" is read as a scheme, in which case the port comes from the scheme.
            if (params[0].startsWith("http"))
            {
                if (params[1].startsWith("//"))
                {
                    params[1] = params[1].substring(2);
                }
                
                serverParam.setHost(params[1]);
                serverParam.setProtocol(params[0]);
                if (params[0].equalsIgnoreCase("http"))
                {
                    serverParam.setPort(80);
                }
                else if (params[0].equalsIgnoreCase("https"))
                {
                    serverParam.setPort(443);
                }
                else
                {
                    // A first part that starts with "http" but is neither http nor https in any
                    // letter case, for example "httpx", makes the whole result null.
                    Logger.e(TAG, "invalid proto type");
                    return null;
                }
            }
            else
            {
                // Host plus port: the protocol comes from whether the whole address ends in "443",
                // so ports 443 and 8443 both give https while 554 gives http.
                serverParam.setHost(params[0]);
                // Integer.valueOf throws NumberFormatException when the second part is not a
                // number; nothing in this method catches it.
                serverParam.setPort(Integer.valueOf(params[1]));
                serverParam.setProtocol(streamEntryAddr.endsWith("443") ? "https" : "http");
            }
            Logger.d(TAG, "createServerParam length == 2, parameter: " + serverParam.getDescription());
        }
        else if (params.length == 3)
        {
            // Three parts are scheme, "//host" and port; the scheme is copied as written and not
            // checked against http or https on this branch.
            if (params[1].startsWith("//"))
            {
                params[1] = params[1].substring(2);
            }
            
            serverParam.setHost(params[1]);
            serverParam.setPort(Integer.valueOf(params[2]));
            serverParam.setProtocol(params[0]);
            Logger.d(TAG, "createServerParam length == 3, parameter: " + serverParam.getDescription());
        }
        else
        {
            Logger.e(TAG, "the format of streamEntryAddr returned by pass-server is invalid");
            return null;
        }
        
        return serverParam;
    }
    
    /**
     * Returns true only on the first call for the app's stored preferences: it reads FirstInitAH
     * with a default of true and writes false before returning, so later calls, including those in
     * new processes, return false.
     */
    static private boolean isFirstInit(Context context)
    {
        SharedPreferences sh = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE);
        if (sh.getBoolean("FirstInitAH", true))
        {
            // commit writes synchronously, so the flag is stored before the caller generates and
            // saves a terminal id.
            sh.edit().putBoolean("FirstInitAH", false).commit();
            return true;
        }
        return false;
    }
    
    /**
     * Stores the terminal id in the same preferences file as the first-init flag, where
     * getTerminalId reads it back.
     */
    private static void saveTerminalId(Context context, String terminalId)
    {
        SharedPreferences sh = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE);
        sh.edit().putString("terminalId", terminalId).commit();
    }
    
    private static String getTerminalId(Context context)
    {
        SharedPreferences sh = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE);
        return sh.getString("terminalId", "");
    }

    /**
     * Initializes AH decryption through LoginManager and stores the boolean result in the
     * LCOpenSDK_Strore singleton, which the live and playback tasks check before choosing encrypt
     * mode 4. The terminal id is generated only on the first call and reused afterwards; a false
     * result is stored too, so the next play that needs AH calls this again.
     */
    private static void initAhEncryptService(Context context)
    {
        Logger.d(TAG, " --------------method InitAHEncryptService was called----------------");
        if (isFirstInit(context))
        {
            // The id is 32 random characters followed by the current time in milliseconds, usually
            // 13 digits, giving about 45 characters in all.
            saveTerminalId(context, RandomUtils.randomString(32) + System.currentTimeMillis());
        }
        boolean result = LoginManager.getInstance().initAhEncryptService(getTerminalId(context), "keyservice.example",
                context.getFilesDir().getAbsolutePath());
        Logger.d(TAG, "InitAHEncryptService result = " + result);
        LCOpenSDK_Strore.getInstance().setInitAhServiceSuccess(result);
    }

    /**
     * Checks whether any candidate equals, ignoring case, one whole comma-separated entry of the
     * ability list; null or empty abilities give false. Unlike String.contains it does not match
     * inside longer entries: for "RTSV1,TSVS" a contains("TSV1") test is true because of RTSV1,
     * while this check with "TSV1" and "TSV2" is false. Entries are compared exactly as split, so
     * spaces around commas stay part of them.
     */
    public static boolean hasOneOfAbilitys(String abilities, String... candidates)
    {
        if (TextUtils.isEmpty(abilities))
        {
            return false;
        }
        for (String ability : abilities.split(","))
        {
            for (String candidate : candidates)
            {
                if (candidate.equalsIgnoreCase(ability))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Cloud record play without a play token, queued by the playCloud overload that takes separate
     * arguments: it fetches device status, then the cloud play address, builds the slice URL
     * prefix and starts the player with play.
     */
    class PlayCloudRunnable extends RunnableRest
    {
        
        final String accessToken;
        
        final String deviceId;
        
        final int timeout;
        
        /**
         * Kept as the caller's string and parsed with Integer.parseInt when the address is
         * requested; a non-numeric value throws at that point.
         */
        final String channelId;
        
        final String recordId;
        
        final int recordType;
        
        String psk;
        
        int offsetTime;
        
        /**
         * Held weakly so a queued task does not keep a discarded window reachable; run returns
         * without reporting when the window is gone. The other play tasks hold their window the
         * same way.
         */
        private WeakReference<LCOpenSDK_PlayWindow> windowRef;
        
        public PlayCloudRunnable(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId,
                String channelId, String psk, String recordId, int recordType, int offsetTime, int timeout)
        {
            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.psk = psk;
            this.recordId = recordId;
            this.recordType = recordType;
            this.timeout = timeout;
            this.offsetTime = offsetTime;
            windowRef = new WeakReference<LCOpenSDK_PlayWindow>(playWindow);

            // The window's cloud record is replaced when the task is built, not when it runs, so
            // the reported consume time includes the time spent waiting in the queue.
            playWindow.cloudRecordData = new CloudRecordData();
            playWindow.cloudRecordData.setBeginTime(String.valueOf(System.currentTimeMillis()));
            playWindow.cloudRecordData.setDid(deviceId);
            playWindow.cloudRecordData.setCid(String.valueOf(channelId));
            playWindow.cloudRecordData.setRecordId(recordId);
            playWindow.cloudRecordData.setClientNetworkType(EnvironmentInfo.getInstance().getNetworkType());
            playWindow.cloudRecordData.setMobileVersion(EnvironmentInfo.getInstance().getMobileVersion());
        }
        
        @Override
        public void run(long timeCode)
        {
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }
            // Device status is requested with an empty play path for cloud play.
            Device device = getDeviceStatus(accessToken, deviceId, "");

            // A true result from getBreakPoint ends the task without saving a record or reporting
            // a result; the same check follows each request in every task.
            if (getBreakPoint(timeCode))
            {
                return;
            }
            
            // An mErrorCode other than "0" after the request counts as failure: the record gets
            // end time, code and consume, is saved for reporting, and the window reports the code
            // with result source 99.
            if (!mErrorCode.equals("0"))
            {
                Logger.e(TAG, "PlayCloudRunnable get DeviceInfo failed");
                playWindow.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                playWindow.cloudRecordData.setCode(mErrorCode);
                // Consume is end minus begin in milliseconds, both parsed back from the strings
                // stored on the record; for example begin 1000 and end 1850 give 850.
                long consume = Long.parseLong(playWindow.cloudRecordData.getEndTime()) - Long.parseLong(playWindow.cloudRecordData.getBeginTime());
                playWindow.cloudRecordData.setConsume(String.valueOf(consume));
                ReportDataList.getInstance().saveData(playWindow.cloudRecordData);
                playWindow.onPlayerResult(mErrorCode, 99);
                return;
            }
            
            String playAddress = getCloudPlayAddress(accessToken, deviceId, Integer.parseInt(channelId),
                    recordId, recordType);
            if (getBreakPoint(timeCode))
            {
                return;
            }
            
            if (!mErrorCode.equals("0"))
            {
                Logger.e(TAG, "PlayCloudRunnable get cloud play address failed");
                playWindow.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                playWindow.cloudRecordData.setCode(mErrorCode);
                long consume = Long.parseLong(playWindow.cloudRecordData.getEndTime()) - Long.parseLong(playWindow.cloudRecordData.getBeginTime());
                playWindow.cloudRecordData.setConsume(String.valueOf(consume));
                ReportDataList.getInstance().saveData(playWindow.cloudRecordData);
                playWindow.onPlayerResult(mErrorCode, 99);
                return;
            }
            
            // A null address with error code "0" still ends in onPlayerResult, which then receives
            // "0" as its code.
            if (playAddress != null)
            {
                String slicePrefix = null;
                // The scheme of the play address picks the domain of the slice prefix: an https
                // address uses the encrypt domain. The prefix always ends with the access token as
                // a query parameter, which is why the log line can cut it at "&token=".
                if (playAddress.startsWith("https"))
                {
                    slicePrefix = getCloudRecordEncryptDomain(accessToken) + "/openapi/generateDavUrlByPath?deviceId="
                            + deviceId + "&channelId=" + channelId + "&token=" + accessToken;
                }
                else
                {
                    slicePrefix = getCloudRecordDomain(accessToken) + "/openapi/generateDavUrlByPath?deviceId="
                            + deviceId + "&channelId=" + channelId + "&token=" + accessToken;
                }
                // 日志中不输出token
                Logger.e(TAG, " slicePrefix :: " + slicePrefix.substring(0, slicePrefix.indexOf("&token=")));
                
                // Encrypt mode starts at 0, becomes 1 for an encrypted device and 3 when the
                // ability string contains "TCM"; the TCM check runs second, so it wins when both
                // apply.
                int encryptMode = 0;
                if (device.isEncrypt())
                {
                    encryptMode = 1;
                }
                if (device.getAbility().contains("TCM"))
                {
                    encryptMode = 3;
                }

                // The constructor timeout is passed to the player. The time code of run() is only
                // used for the break-point checks.
                PlayerParam playerparam = new PlayerParam(playAddress, slicePrefix, psk, encryptMode, offsetTime, this.timeout, 0, device.getDevLoginName(), device.getDevLoginPassword(), deviceId);
                // The session tag set by playCloud travels with the player parameters into the
                // player.
                playerparam.setContext(playWindow.customContext);
                playWindow.playWindow.play(playerparam.toJsonString());
            }
            else
            {
                Logger.e(TAG, " cloudPlayAddress is null...");
                playWindow.onPlayerResult(mErrorCode, 99);
            }
            
        }
        
    }
    
    /**
     * Cloud retry queued by handlePlayerResult after the first error of a cloud play. It follows
     * PlayCloudRunnableEx step for step but also takes pwdRetry, which decides how the device
     * password and psk are checked against each other before the player parameters are built.
     */
    class PlayTCMCloudRunnableEx extends RunnableRest
    {
        final String accessToken;

        final String deviceId;

        final int timeout;

        final int channelId;

        final String recordId;

        final int recordType;

        String psk;

        int offsetTime;

        String playToken;

        /**
         * Carries the ohterReason flag that handlePlayerResult received with the error.
         */
        boolean pwdRetry;

        private WeakReference<LCOpenSDK_PlayWindow> windowRef;

        public PlayTCMCloudRunnableEx(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, int channelId, String psk, String recordId,
                                      int recordType, int offsetTime, int timeout, String playToken, boolean pwdRetry)
        {
            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.psk = psk;
            this.recordId = recordId;
            this.recordType = recordType;
            this.timeout = timeout;
            this.offsetTime = offsetTime;
            this.playToken = playToken;
            this.pwdRetry = pwdRetry;
            windowRef = new WeakReference<LCOpenSDK_PlayWindow>(playWindow);

            playWindow.cloudRecordData = new CloudRecordData();
            playWindow.cloudRecordData.setBeginTime(String.valueOf(System.currentTimeMillis()));
            playWindow.cloudRecordData.setDid(deviceId);
            playWindow.cloudRecordData.setCid(String.valueOf(channelId));
            playWindow.cloudRecordData.setRecordId(recordId);
            playWindow.cloudRecordData.setClientNetworkType(EnvironmentInfo.getInstance().getNetworkType());
            playWindow.cloudRecordData.setMobileVersion(EnvironmentInfo.getInstance().getMobileVersion());
        }

        @Override
        public void run(long timeCode)
        {
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }

            Device device = null;
            // The token route needs both a non-empty play token and a non-empty key from
            // LCOpenSDK_Strore; if either is missing, or decoding returns null, the task falls
            // back to a getDeviceStatus request.
            if (null != playToken && 0 < playToken.length())
            {
                String key = LCOpenSDK_Strore.getInstance().getKey();
                if (null != key && 0 < key.length())
                {
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceId, key);
                }
            }
            if (null != device)
            {
                Logger.d(TAG, "PlayCloud routing new optimize...");
                // A device decoded from the token gets its encrypt flag from whether its ability
                // string contains "HSEncrypt".
                device.setEncrypt(device.getAbility().contains("HSEncrypt"));
            }
            else
            {
                device = getDeviceStatus(accessToken, deviceId, "");

                if (getBreakPoint(timeCode))
                {
                    return;
                }

                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayCloudRunnableEx get DeviceInfo failed");
                    playWindow.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.cloudRecordData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.cloudRecordData.getEndTime()) - Long.parseLong(playWindow.cloudRecordData.getBeginTime());
                    playWindow.cloudRecordData.setConsume(String.valueOf(consume));
                    ReportDataList.getInstance().saveData(playWindow.cloudRecordData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }

            String playAddress = getCloudPlayAddress(accessToken, deviceId, channelId,
                    recordId, recordType);
            if (getBreakPoint(timeCode))
            {
                return;
            }

            if (!mErrorCode.equals("0"))
            {
                Logger.e(TAG, "PlayCloudRunnableEx get cloud play address failed");
                playWindow.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                playWindow.cloudRecordData.setCode(mErrorCode);
                long consume = Long.parseLong(playWindow.cloudRecordData.getEndTime()) - Long.parseLong(playWindow.cloudRecordData.getBeginTime());
                playWindow.cloudRecordData.setConsume(String.valueOf(consume));
                ReportDataList.getInstance().saveData(playWindow.cloudRecordData);
                playWindow.onPlayerResult(mErrorCode, 99);
                return;
            }

            if (playAddress != null)
            {
                String slicePrefix;
                if (playAddress.startsWith("https"))
                {
                    slicePrefix = getCloudRecordEncryptDomain(accessToken) + "/openapi/generateDavUrlByPath?deviceId="
                            + deviceId + "&channelId=" + channelId + "&token=" + accessToken;
                }
                else
                {
                    slicePrefix = getCloudRecordDomain(accessToken) + "/openapi/generateDavUrlByPath?deviceId="
                            + deviceId + "&channelId=" + channelId + "&token=" + accessToken;
                }
                // 日志中不输出token
                Logger.e(TAG, " slicePrefix :: " + slicePrefix.substring(0, slicePrefix.indexOf("&token=")));

                int encryptMode = 0;
                // Easy4ip devices get mode 1 even when not flagged as encrypted, and TCM still
                // overrides with 3; each chosen mode is also written to the cloud record as a
                // string.
                if (device.isEncrypt() || device.isEasy4ipDevice())
                {
                    encryptMode = 1;
                    playWindow.cloudRecordData.setEncryptMode(String.valueOf(1));
                }
                if (device.getAbility().contains("TCM"))
                {
                    encryptMode = 3;
                    playWindow.cloudRecordData.setEncryptMode(String.valueOf(3));
                }
                // The window's tcm flag follows the mode chosen for this play, so it is cleared
                // again for a device without TCM.
                playWindow.setTcm(encryptMode == 3);
                if (pwdRetry && device.getDevLoginPassword().equals(psk))
                {
                    device.setDevLoginPassword(psk);
                }
                else if (!pwdRetry && psk.equals(deviceId))
                {
                    psk = deviceId;
                }
                PlayerParam playerparam = new PlayerParam(playAddress, slicePrefix, psk, encryptMode, offsetTime, this.timeout, 0, device.getDevLoginName(), device.getDevLoginPassword(), deviceId);
                playerparam.setContext(playWindow.customContext);
                playWindow.playWindow.play(playerparam.toJsonString());
            }
            else
            {
                Logger.e(TAG, " cloudPlayAddress is null...");
                playWindow.onPlayerResult(mErrorCode, 99);
            }

        }
    }

    /**
     * Token-aware cloud play queued by playCloud(LCOpenSDK_ParamCloudRecord); it takes device
     * details from the play token when possible and otherwise works like PlayCloudRunnable, with
     * an int channel id.
     */
    class PlayCloudRunnableEx extends RunnableRest
    {
        
        final String accessToken;
        
        final String deviceId;
        
        final int timeout;
        
        final int channelId;
        
        final String recordId;
        
        final int recordType;
        
        String psk;
        
        int offsetTime;
        
        String playToken;
        
        private WeakReference<LCOpenSDK_PlayWindow> windowRef;
        
        public PlayCloudRunnableEx(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, int channelId, String psk, String recordId,
                                   int recordType, int offsetTime, int timeout, String playToken)
        {
            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.psk = psk;
            this.recordId = recordId;
            this.recordType = recordType;
            this.timeout = timeout;
            this.offsetTime = offsetTime;
            this.playToken = playToken;
            windowRef = new WeakReference<LCOpenSDK_PlayWindow>(playWindow);
            
            playWindow.cloudRecordData = new CloudRecordData();
            playWindow.cloudRecordData.setBeginTime(String.valueOf(System.currentTimeMillis()));
            playWindow.cloudRecordData.setDid(deviceId);
            playWindow.cloudRecordData.setCid(String.valueOf(channelId));
            playWindow.cloudRecordData.setRecordId(recordId);
            playWindow.cloudRecordData.setClientNetworkType(EnvironmentInfo.getInstance().getNetworkType());
            playWindow.cloudRecordData.setMobileVersion(EnvironmentInfo.getInstance().getMobileVersion());
        }
        
        @Override
        public void run(long timeCode)
        {
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }
            
            Device device = null;
            if (null != playToken && 0 < playToken.length())
            {
                String key = LCOpenSDK_Strore.getInstance().getKey();
                if (null != key && 0 < key.length())
                {
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceId, key);
                }
            }
            
            if (null != device)
            {
                Logger.d(TAG, "PlayCloud routing new optimize...");
                device.setEncrypt(device.getAbility().contains("HSEncrypt"));
            }
            else
            {
                device = getDeviceStatus(accessToken, deviceId, "");
                
                if (getBreakPoint(timeCode))
                {
                    return;
                }
                
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayCloudRunnableEx get DeviceInfo failed");
                    playWindow.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.cloudRecordData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.cloudRecordData.getEndTime()) - Long.parseLong(playWindow.cloudRecordData.getBeginTime());
                    playWindow.cloudRecordData.setConsume(String.valueOf(consume));
                    ReportDataList.getInstance().saveData(playWindow.cloudRecordData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }
            
            String playAddress = getCloudPlayAddress(accessToken, deviceId, channelId,
                    recordId, recordType);
            if (getBreakPoint(timeCode))
            {
                return;
            }
            
            if (!mErrorCode.equals("0"))
            {
                Logger.e(TAG, "PlayCloudRunnableEx get cloud play address failed");
                playWindow.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                playWindow.cloudRecordData.setCode(mErrorCode);
                long consume = Long.parseLong(playWindow.cloudRecordData.getEndTime()) - Long.parseLong(playWindow.cloudRecordData.getBeginTime());
                playWindow.cloudRecordData.setConsume(String.valueOf(consume));
                ReportDataList.getInstance().saveData(playWindow.cloudRecordData);
                playWindow.onPlayerResult(mErrorCode, 99);
                return;
            }
            
            if (playAddress != null)
            {
                String slicePrefix = null;
                if (playAddress.startsWith("https"))
                {
                    slicePrefix = getCloudRecordEncryptDomain(accessToken) + "/openapi/generateDavUrlByPath?deviceId="
                            + deviceId + "&channelId=" + channelId + "&token=" + accessToken;
                }
                else
                {
                    slicePrefix = getCloudRecordDomain(accessToken) + "/openapi/generateDavUrlByPath?deviceId="
                            + deviceId + "&channelId=" + channelId + "&token=" + accessToken;
                }
                // 日志中不输出token
                Logger.e(TAG, " slicePrefix :: " + slicePrefix.substring(0, slicePrefix.indexOf("&token=")));
                
                // Same mode rule as the retry task: Easy4ip or encrypted gives 1, TCM gives 3, and
                // the record and the window's tcm flag follow the result.
                int encryptMode = 0;
                if (device.isEncrypt() || device.isEasy4ipDevice())
                {
                    encryptMode = 1;
                    playWindow.cloudRecordData.setEncryptMode(String.valueOf(1));
                }
                if (device.getAbility().contains("TCM"))
                {
                    encryptMode = 3;
                    playWindow.cloudRecordData.setEncryptMode(String.valueOf(3));
                }
                playWindow.setTcm(encryptMode == 3);
                PlayerParam playerparam = new PlayerParam(playAddress, slicePrefix, psk, encryptMode, offsetTime, this.timeout, 0, device.getDevLoginName(), device.getDevLoginPassword(), deviceId);
                playerparam.setContext(playWindow.customContext);
                playWindow.playWindow.play(playerparam.toJsonString());
            }
            else
            {
                Logger.e(TAG, " cloudPlayAddress is null...");
                playWindow.onPlayerResult(mErrorCode, 99);
            }
            
        }
    }

    /**
     * Live view for the playRtspReal overload with separate arguments. It fetches device status,
     * chooses encrypt mode and stream type, tries a P2P address, falls back to the stream-info
     * RTSP URL or a built play path, derives the key and starts video and then audio.
     */
    static class PlayRealRunnable extends RunnableRest
    {

        final String accessToken;

        final String deviceId;

        String psk;

        final int channelId;

        final int streamId;

        /**
         * When true, the device status request carries the "/real/<channel>/<stream>" path;
         * otherwise the path is empty.
         */
        final boolean useRecordPath;

        private WeakReference<LCOpenSDK_PlayWindow> windowRef;

        public PlayRealRunnable(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, String psk, int channelId, int streamId, boolean utc)
        {
            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.psk = psk;
            this.channelId = channelId;
            this.streamId = streamId;
            this.useRecordPath = utc;
            windowRef = new WeakReference<>(playWindow);

            playWindow.realPlayData = new RealPlayData();
            playWindow.realPlayData.setBeginTime(String.valueOf(System.currentTimeMillis()));
            playWindow.realPlayData.setCid(channelId);
            playWindow.realPlayData.setDid(deviceId);
            playWindow.realPlayData.setClientNetworkType(EnvironmentInfo.getInstance().getNetworkType());
            playWindow.realPlayData.setMobileVersion(EnvironmentInfo.getInstance().getMobileVersion());
        }

        @Override
        public void run(long timeCode)
        {
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }

            // The window is marked as not playing before any request is made.
            playWindow.setPlaying(false);

            // Example: channel 0 and stream 1 with the path option give "/real/0/1".
            String playPath = useRecordPath ? "/real/" + channelId + "/" + streamId : "";

            Device device = getDeviceStatus(accessToken, deviceId, playPath);
            Logger.d(TAG, "device.ability: " + device.getAbility());

            if (getBreakPoint(timeCode))
            {
                return;
            }

            if (!mErrorCode.equals("0"))
            {
                Logger.e(TAG, "PlayRealRunnable get DeviceInfo failed");
                playWindow.realPlayData.setEndTime(String.valueOf(System.currentTimeMillis()));
                playWindow.realPlayData.setCode(mErrorCode);
                long consume = Long.parseLong(playWindow.realPlayData.getEndTime()) - Long.parseLong(playWindow.realPlayData.getBeginTime());
                playWindow.realPlayData.setConsume(String.valueOf(consume));
                ReportDataList.getInstance().saveData(playWindow.realPlayData);
                playWindow.onPlayerResult(mErrorCode, 99);
                return;
            }

            int encryptMode = 0;
            if (device.isEncrypt())
            {
                encryptMode = 1;
            }

            if (device.getAbility().contains("TCM"))
            {
                encryptMode = 3;
            }

            String login = device.getDevLoginName();
            String password = device.getDevLoginPassword();

            // First rule of the stream type choice: "second" when the ability string contains
            // "TSVS" and the catalog is not "NVR", otherwise "first"; the RTSV rule below can
            // override it.
            String streamType = "first";
            if (device.getAbility().contains("TSVS") && !device.getDeviceCatalog().equals("NVR"))
            {
                streamType = "second";
            }
            else
            {
                streamType = "first";
            }

            /*
             * 当设备平台信息包含“RTSV1/RTSV2”，并且不包含“TSVO”时
             4.1、判断平台信息包含“TSV1/TSV2”，选择streamType值为“second”；
             4.2、其他情况选择streamType值为“first”。
             */
            if ((device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2")) && !device.getAbility().contains("TSVO"))
            {
                // hasOneOfAbilitys is needed because a contains test for "TSV1" would also match
                // "RTSV1". Example: abilities "RTSV2,TSV1" on a catalog other than NVR give
                // "first" from the rule above and "second" here.
                if (hasOneOfAbilitys(device.getAbility(), "TSV1", "TSV2"))
                {
                    streamType = "second";
                }
                else
                {
                    streamType = "first";
                }
            }
            // The platform from device status is stored for isReplayWithEasy4ip and
            // isReplayWithLorreno.
            playWindow.videoParameter.setPlatform(device.platForm);
            String playAddress = null;
            // For an Easy4ip device the P2P result only sets hasGetP2pPortSuccess; playAddress
            // stays null and the fallback below skips Easy4ip devices, so the task ends in the
            // final else with onPlayerResult.
            if (device.isEasy4ipDevice())
            {
                boolean success = getEasy4ipP2PPlayAddress(accessToken, deviceId, channelId, streamId, device) != null;
                if (success)
                {
                    playWindow.setHasGetP2PPortSuccess(true);
                }
            }
            else
            {
                // Protocol ordinal 1 (DHHTTP) for RTSV1 or RTSV2 devices, else 0 (RTSP); the last
                // argument -1 takes the place where PlayRealRunnableEx passes its image size.
                playAddress = getP2PPlayAddress(accessToken, deviceId, channelId, encryptMode, streamId, (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2")) ? ProtoType.DHHTTP.ordinal() : ProtoType.RTSP.ordinal(), device,
                        streamType, -1);
            }

            if (getBreakPoint(timeCode))
            {
                return;
            }

            // p2pMode stays false only when the fallback below runs; every other case, including
            // an Easy4ip device with no address, sets it true.
            boolean p2pMode = false;
            if (playAddress == null && !device.isEasy4ipDevice())
            {

                // Device status with stream info takes the optimized route: the RTSP URL is built
                // from that info and from the server parsed by createServerParam, which returns
                // null for an entry address it cannot parse.
                if (null != device.getStreamInfo())
                {
                    playWindow.realPlayData.setOptimize(true);
                    Logger.d(TAG, "getDeviceStatus, streamEntryAddr: " + device.getStreamInfo().streamEntryAddr
                            + ", platform: " + device.platForm
                            + ", channelId: " + device.getStreamInfo().channelId);
                    playAddress = getRtspUrl(device.getStreamInfo(), accessToken, deviceId,
                            playWindow.createServerParam(device.getStreamInfo().streamEntryAddr), streamType, -1);
                }
                else
                {
                    playWindow.realPlayData.setOptimize(false);
                    // The legacy route clears videoParameter; isReplayWithEasy4ip and
                    // isReplayWithLorreno return false while it stays null.
                    playWindow.videoParameter = null;
                    // Suffixes follow in a fixed order: channel 2, stream 0 on an encrypted RTSV1
                    // device with TCM gives "/real/2/0/encrypt/RTSV1/TCM".
                    playPath = "/real/" + channelId + "/" + streamId;
                    if (device.isEncrypt())
                    {
                        playPath += "/encrypt";
                    }
                    if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"))
                    {
                        playPath += "/RTSV1";
                    }
                    if (device.getAbility().contains("TCM"))
                    {
                        playPath += "/TCM";
                    }

                    // The false argument is the AH flag, which this task does not use; the stream
                    // type is passed but no image size (-1).
                    playAddress = getPlayAddress(playPath, accessToken, deviceId, false, streamType, -1);
                }

                if (getBreakPoint(timeCode))
                {
                    return;
                }

                // A failure here also records the stream label "MTS" and whether the device lists
                // RTSV1 or RTSV2 before the record is saved.
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayRealRunnable get play adress failed");
                    playWindow.realPlayData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.realPlayData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.realPlayData.getEndTime()) - Long.parseLong(playWindow.realPlayData.getBeginTime());
                    playWindow.realPlayData.setConsume(String.valueOf(consume));
                    playWindow.realPlayData.setStreamType("MTS");
                    playWindow.realPlayData.setPrivate(device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"));
                    ReportDataList.getInstance().saveData(playWindow.realPlayData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }
            else
            {
                p2pMode = true;
            }

            // The key passed to the player as psk depends on the platform number from device
            // status; platforms other than 2, 3 and 4 keep the caller's psk unchanged.
            if (null != playAddress)
            {
                // Platform 2: the lowercase MD5 hex of psk goes to Encrypter.computeSecretKey,
                // which fills a 1024-byte buffer and writes the used length into nSize[0]; those
                // bytes become the new psk string.
                if (device.platForm == 2)
                {
                    try
                    {
                        String pwd = MD5Utils.getMD5(psk);
                        pwd = pwd.toLowerCase(Locale.getDefault());
                        Encrypter encrypter = new Encrypter();
                        encrypter.initEncrypter(0);
                        byte[] pKey = new byte[1024];
                        int[] nSize = new int[1];
                        nSize[0] = 1024;

                        // A false result ends the task after logging; no record is saved and
                        // onPlayerResult is not called on this path.
                        boolean bRet = encrypter.computeSecretKey(pwd, pKey, nSize);
                        if (!bRet)
                        {
                            Logger.e("key", "computeSecretKey failed");
                            return;
                        }

                        encrypter.destroyEncrypter();

                        // Only the first nSize[0] bytes are copied, so a reported length of 32
                        // gives a 32-byte key; the bytes are decoded with the platform default
                        // charset by the String constructor.
                        byte[] pKeyBuf = new byte[nSize[0]];
                        System.arraycopy(pKey, 0, pKeyBuf, 0, nSize[0]);
                        psk = new String(pKeyBuf);
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        // If MD5 is unavailable the stack trace is printed and psk keeps the
                        // caller's value, because it is assigned only after every step has
                        // succeeded.
                        e.printStackTrace();
                    }
                }
                else if (device.platForm == 3 || device.platForm == 4)
                {
                    // Platforms 3 and 4: a device encrypt mode other than 1 uses the device id as
                    // the key, while mode 1 uses the lowercase MD5 hex of psk.
                    if (device.getEncryptMode() != 1)
                    {
                        psk = deviceId;
                    }
                    else
                    {
                        try
                        {
                            psk = MD5Utils.getMD5(psk).toLowerCase(Locale.getDefault());
                        }
                        catch (NoSuchAlgorithmException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // Devices listing RTSV1 or RTSV2 get the extended parameters with the device id, a
                // stream flag and, for the second stream, a "<deviceId>+<channel>" tag such as
                // "dev01+0". The P2P and MTS branches build identical parameters and differ only
                // in the stream label saved for reporting.
                PlayerParam playerparam;
                if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"))
                {
                    playWindow.realPlayData.setPrivate(true);

                    //辅码流
                    if (streamType.equals("second"))
                    {
                        if (p2pMode)
                        {
                            playWindow.realPlayData.setStreamType("P2P");
                            playerparam = new PlayerParam(false, playAddress, login, password, encryptMode, psk, 0.0, deviceId, "", 1, deviceId + "+" + channelId, false);
                        }
                        else
                        {
                            playWindow.realPlayData.setStreamType("MTS");
                            playerparam = new PlayerParam(false, playAddress, login, password, encryptMode, psk, 0.0, deviceId, "", 1, deviceId + "+" + channelId, false);
                        }
                    }
                    else
                    {
                        if (p2pMode)
                        {
                            playWindow.realPlayData.setStreamType("P2P");
                            playerparam = new PlayerParam(false, playAddress, login, password, encryptMode, psk, 0.0, deviceId, "", 0, "", false);
                        }
                        else
                        {
                            playWindow.realPlayData.setStreamType("MTS");
                            playerparam = new PlayerParam(false, playAddress, login, password, encryptMode, psk, 0.0, deviceId, "", 0, "", false);
                        }
                    }

                }
                else
                {
                    playWindow.realPlayData.setPrivate(false);
                    if (p2pMode)
                    {
                        playWindow.realPlayData.setStreamType("P2P");
                        playerparam = new PlayerParam(false, playAddress, login, password, encryptMode, psk, 0.0);
                    }
                    else
                    {
                        playWindow.realPlayData.setStreamType("MTS");
                        // Non-private MTS parameters leave out the device login name and password,
                        // which the P2P form includes.
                        playerparam = new PlayerParam(false, playAddress, encryptMode, psk, 0.0);
                    }
                }

                playerparam.setContext(playWindow.customContext);
                // Video is started with play and audio is requested right after; this task has no
                // option to skip audio.
                playWindow.playWindow.play(playerparam.toJsonString());
                playWindow.playWindow.playAudio();
            }
            else
            {
                // No address: the current error code is reported with result source 99.
                playWindow.onPlayerResult(mErrorCode, 99);
            }
        }
    }
    
    /**
     * Live view used by playRtspReal(LCOpenSDK_ParamReal), by MyHandler's password or AH retry and
     * by rePlayByMts. Compared with PlayRealRunnable it can take device details from a play token,
     * request the AH encrypt detail, skip P2P on request, pass an image size to the address
     * requests and make audio optional.
     */
    private static class PlayRealRunnableEx extends RunnableRest
    {
        
        final String accessToken;
        
        final String deviceId;
        
        String psk;
        
        final int channelId;
        
        final int streamId;
        
        final boolean useRecordPath;
        
        final String playToken;

        // 是否在媒体加载后，打开h音频
        final boolean openAudio;

        private WeakReference<LCOpenSDK_PlayWindow> windowRef;

        /**
         * Image size forwarded to the P2P, RTSP URL and legacy address requests.
         */
        final int imageSize;

        // 来自调用方，表示是否跳过p2p播放流程
        final boolean skipP2p;
        
        public PlayRealRunnableEx(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, String psk, int channelId, int streamId, boolean utc,
                                  boolean skipP2p, String playToken, boolean openAudio, int imageSize)
        {
            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.psk = psk;
            this.channelId = channelId;
            this.streamId = streamId;
            this.useRecordPath = utc;
            this.playToken = playToken;
            this.openAudio = openAudio;
            this.windowRef = new WeakReference<LCOpenSDK_PlayWindow>(playWindow);
            this.imageSize = imageSize;
            this.skipP2p = skipP2p;

            playWindow.realPlayData = new RealPlayData();
            playWindow.realPlayData.setBeginTime(String.valueOf(System.currentTimeMillis()));
            playWindow.realPlayData.setCid(channelId);
            playWindow.realPlayData.setDid(deviceId);
            playWindow.realPlayData.setClientNetworkType(EnvironmentInfo.getInstance().getNetworkType());
            playWindow.realPlayData.setMobileVersion(EnvironmentInfo.getInstance().getMobileVersion());
        }
        
        @Override
        public void run(long timeCode)
        {
            Logger.d(TAG, "==== optimaze getStream begain time====");
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }
            playWindow.setPlaying(false);
            Device device = null;
            if (null != playToken && 0 < playToken.length())
            {
                String key = LCOpenSDK_Strore.getInstance().getKey();
                if (null != key && 0 < key.length())
                {
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceId, key);
                }
            }
            
            // On the token route the decoded stream info is completed for a live request: channel
            // and stream ids, request type "real" and an encrypt code. The codes are written in
            // order, so the last match wins: "1" for HSEncrypt, "2" for RTSV1 or RTSV2 (which also
            // sets type "RTSV1"), "3" for TCM.
            if (null != device)
            {
                Logger.d(TAG, "playReal routing new optimize...");
                // A device decoded from a token is expected to carry stream info; these lines
                // dereference it without a null check.
                device.getStreamInfo().channelId = channelId + "";
                device.getStreamInfo().requestType = "real";
                device.getStreamInfo().streamId = streamId + "";
                if (device.getAbility().contains("HSEncrypt"))
                {
                    device.getStreamInfo().encrypt = "1";
                    device.setEncrypt(true);
                }
                else
                {
                    device.setEncrypt(false);
                }
                if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"))
                {
                    device.getStreamInfo().type = "RTSV1";
                    device.getStreamInfo().encrypt = "2";
                }
                if (device.getAbility().contains("TCM"))
                {
                    device.getStreamInfo().encrypt = "3";
                }
            }
            else
            {
                String playPath = useRecordPath ? "/real/" + channelId + "/" + streamId : "";
                device = getDeviceStatus(accessToken, deviceId, playPath);
                
                if (getBreakPoint(timeCode))
                {
                    return;
                }
                
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "playRtspReal get DeviceInfo failed ");
                    playWindow.realPlayData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.realPlayData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.realPlayData.getEndTime()) - Long.parseLong(playWindow.realPlayData.getBeginTime());
                    playWindow.realPlayData.setConsume(String.valueOf(consume));
                    ReportDataList.getInstance().saveData(playWindow.realPlayData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }
            
            Logger.d(TAG, "device.ability: " + device.getAbility());
            int encrtptDetail = -1;
            // The AH detail is requested only when the ability string contains "AH" and this is
            // not an AH replay; MyHandler sets ahReplay after an AH decrypt error, so the retry
            // skips this request and cannot choose mode 4.
            if (device.getAbility().contains("AH") && !playWindow.videoParameter.isAhReplay())
            {// 请求NVR是否启用AH加密
                Logger.d(TAG, "===== mVideoParameter.isAhReplay() = " + playWindow.videoParameter.isAhReplay());
                encrtptDetail = getEncrtptDetail(accessToken, deviceId, String.valueOf(channelId));

                // Detail 1 needs the AH service; if it is not ready the task initializes it on
                // this thread, and if that still fails the detail drops back to -1 so mode 4 is
                // not chosen.
                if (encrtptDetail == 1 && !LCOpenSDK_Strore.getInstance().isInitAhServiceSuccess())
                {// 需要AH初始化
                    LCOpenSDK_PlayWindow.initAhEncryptService(ClientContext.getContext());
                    if (!LCOpenSDK_Strore.getInstance().isInitAhServiceSuccess())
                    {
                        encrtptDetail = -1;
                    }
                }
            }

            int encryptMode = 0;
            playWindow.realPlayData.setEncryptMode(0);
            if (device.isEncrypt() || device.isEasy4ipDevice())
            {
                encryptMode = 1;
                playWindow.realPlayData.setEncryptMode(1);
            }
            
            if (device.getAbility().contains("TCM"))
            {
                encryptMode = 3;
                playWindow.realPlayData.setEncryptMode(3);
            }

            // Detail 1 overrides any earlier mode with 4 and, when stream info exists, sets its
            // encrypt code to "4".
            if (encrtptDetail == 1)
            {
                encryptMode = 4;
                if (null != device.getStreamInfo())
                {
                    device.getStreamInfo().encrypt = "4";
                }
                playWindow.realPlayData.setEncryptMode(4);
            }
            // The window flags mirror the final mode: tcm for 3 and ah for 4; any other mode sets
            // both to false.
            playWindow.setTcm(encryptMode == 3);
            playWindow.setAH(encryptMode == 4);// AH的加密模式为4
            /**
             * 码流说明：
             * streamType默认取值为“first”，在满足以下条件后，赋值为“second”：
             * 1、设备平台信息包含“TSVS”，且设备不是NVR
             * 2、设备平台信息包含“RTSV1/RTSV2”，并且不包含“TSVO”时，平台信息包含“TSV1/TSV2”
             */
            String streamType = "first";
            if (device.getAbility().contains("TSVS") && !device.getDeviceCatalog().equals("NVR"))
            {
                streamType = "second";
            }
            else
            {
                streamType = "first";
            }
            Logger.d(TAG, "444444inkType: " + streamType);

            if ((device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2")) && !device.getAbility().contains("TSVO"))
            {
                if (hasOneOfAbilitys(device.getAbility(), "TSV1", "TSV2"))
                {
                    streamType = "second";
                }
                else
                {
                    streamType = "first";
                }
            }
            Logger.d(TAG, "555555inkType: " + streamType);
            
            playWindow.videoParameter.setPlatform(device.platForm);

            String playAddress = null;
            // skipP2p true, as passed by rePlayByMts(true), leaves playAddress null so the
            // fallback runs; an Easy4ip device then skips both and ends with onPlayerResult.
            if (!skipP2p)
            {
                if (device.isEasy4ipDevice())
                {
                    boolean success = getEasy4ipP2PPlayAddress(accessToken, deviceId, channelId, streamId, device) != null;
                    if (success)
                    {
                        playWindow.setHasGetP2PPortSuccess(true);
                    }
                }
                else
                {
                    playAddress = getP2PPlayAddress(accessToken, deviceId, channelId, encryptMode, streamId, (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2")) ? ProtoType.DHHTTP.ordinal() : ProtoType.RTSP.ordinal(), device,
                            streamType, imageSize);
                }
            }
            if (getBreakPoint(timeCode))
            {
                return;
            }
            
            boolean p2pMode = false;
            if (playAddress == null && !device.isEasy4ipDevice())
            {
                if (device.getStreamInfo() != null)
                {
                    playWindow.realPlayData.setOptimize(true);
                    Logger.d(TAG, "streamInfo = " + device.getStreamInfo().toString());
                    Logger.d(TAG, "getDeviceStatus, streamEntryAddr: " + device.getStreamInfo().streamEntryAddr
                            + ", platform: " + device.platForm
                            + ", channelId: " + device.getStreamInfo().channelId);
                    // Same optimized route as PlayRealRunnable, now passing the image size.
                    playAddress = getRtspUrl(device.getStreamInfo(), accessToken, deviceId,
                            playWindow.createServerParam(device.getStreamInfo().streamEntryAddr), streamType, imageSize);
                }
                else
                {
                    playWindow.realPlayData.setOptimize(false);
                    playWindow.videoParameter = null;
                    String playPath = "/real/" + channelId + "/" + streamId;
                    if (device.isEncrypt())
                    {
                        playPath += "/encrypt";
                    }
                    if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"))
                    {
                        playPath += "/RTSV1";
                    }
                    if (device.getAbility().contains("TCM"))
                    {
                        playPath += "/TCM";
                    }
                    // The legacy path gets an "/assistStream" suffix on this route, for example
                    // "/real/0/1/encrypt/assistStream", and the AH flag is true only when the
                    // detail request returned 1.
                    playAddress = getPlayAddress(playPath + "/assistStream", accessToken, deviceId, encrtptDetail == 1, streamType, imageSize);
                }
                
                if (getBreakPoint(timeCode))
                {
                    return;
                }
                
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "playRtspReal get play address failed");
                    playWindow.realPlayData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.realPlayData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.realPlayData.getEndTime()) - Long.parseLong(playWindow.realPlayData.getBeginTime());
                    playWindow.realPlayData.setConsume(String.valueOf(consume));
                    playWindow.realPlayData.setStreamType("MTS");
                    playWindow.realPlayData.setPrivate(device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"));
                    ReportDataList.getInstance().saveData(playWindow.realPlayData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }
            else
            {
                p2pMode = true;
            }
            
            if (null != playAddress)
            {
                // Key derivation matches PlayRealRunnable: platform 2 through Encrypter, platforms
                // 3 and 4 by device encrypt mode, other platforms unchanged.
                if (device.platForm == 2)
                {
                    try
                    {
                        String pwd = MD5Utils.getMD5(psk);
                        pwd = pwd.toLowerCase(Locale.getDefault());
                        Encrypter encrypter = new Encrypter();
                        encrypter.initEncrypter(0);
                        byte[] pKey = new byte[1024];
                        int[] nSize = new int[1];
                        nSize[0] = 1024;
                        
                        boolean bRet = encrypter.computeSecretKey(pwd, pKey, nSize);
                        if (!bRet)
                        {
                            Logger.e("key", "computeSecretKey failed");
                            return;
                        }
                        encrypter.destroyEncrypter();
                        
                        byte[] pKeyBuf = new byte[nSize[0]];
                        System.arraycopy(pKey, 0, pKeyBuf, 0, nSize[0]);
                        psk = new String(pKeyBuf);
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (device.platForm == 3 || device.platForm == 4)
                {
                    if (device.getEncryptMode() != 1)
                    {
                        psk = deviceId;
                    }
                    else
                    {
                        try
                        {
                            psk = MD5Utils.getMD5(psk).toLowerCase(Locale.getDefault());
                        }
                        catch (NoSuchAlgorithmException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                
                // The login name and password are read from the device at each call; otherwise the
                // parameter shapes match PlayRealRunnable.
                PlayerParam playerparam;
                if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"))
                {
                    playWindow.realPlayData.setPrivate(true);
                    
                    // 辅码流
                    if (streamType.equals("second"))
                    {
                        if (p2pMode)
                        {
                            playWindow.realPlayData.setStreamType("P2P");
                            playerparam = new PlayerParam(false, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode,
                                    psk, 0.0, deviceId, "", 1, deviceId + "+" + channelId, false);
                        }
                        else
                        {
                            playWindow.realPlayData.setStreamType("MTS");
                            playerparam = new PlayerParam(false, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode,
                                    psk, 0.0, deviceId, "", 1, deviceId + "+" + channelId, false);
                        }
                    }
                    else
                    {
                        if (p2pMode)
                        {
                            playWindow.realPlayData.setStreamType("P2P");
                            playerparam = new PlayerParam(false, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode,
                                    psk, 0.0, deviceId, "", 0, "", false);
                        }
                        else
                        {
                            playWindow.realPlayData.setStreamType("MTS");
                            playerparam = new PlayerParam(false, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode,
                                    psk, 0.0, deviceId, "", 0, "", false);
                        }
                    }
                }
                else
                {
                    playWindow.realPlayData.setPrivate(false);
                    if (p2pMode)
                    {
                        playWindow.realPlayData.setStreamType("P2P");
                        playerparam = new PlayerParam(false, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode,
                                psk, 0.0);
                    }
                    else
                    {
                        playWindow.realPlayData.setStreamType("MTS");
                        playerparam = new PlayerParam(false, playAddress, encryptMode, psk, 0.0);
                    }
                }
                // p2pTag records whether this play uses the P2P address, before the player is
                // started.
                playWindow.setP2pTag(p2pMode);
                playerparam.setContext(playWindow.customContext);
                // This task starts the player with startPlay where PlayRealRunnable uses play;
                // audio follows only when the caller asked for it.
                playWindow.playWindow.startPlay(playerparam.toJsonString());
                if (openAudio)
                    playWindow.playWindow.playAudio();
            }
            else
            {
                playWindow.onPlayerResult(mErrorCode, 99);
            }
            
        }
    }

    /**
     * Playback dispatcher for the playRtspPlayback overload with separate arguments. It fetches
     * device status only to choose the route, then queues a by-time task for Easy4ip devices (play
     * type 3) or a by-file task (play type 2); neither chained task skips P2P or carries a token.
     */
    private static class PlayBackRunnable extends RunnableRest
    {

        final String accessToken;

        final String deviceId;

        String psk;

        final int channelId;

        final long startTime;

        final long endTime;

        final String fileId;

        final int offsetTime;

        final int definitionMode;

        final boolean isOpt;

        private WeakReference<LCOpenSDK_PlayWindow> windowRef;

        public PlayBackRunnable(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, int channelId,
                                String psk, String fileId, long startTime, long endTime, int offsetTime, int definitionMode, boolean isopt)
        {

            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.psk = psk;
            this.fileId = fileId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.offsetTime = offsetTime;
            this.definitionMode = definitionMode;
            this.isOpt = isopt;

            windowRef = new WeakReference<>(playWindow);

            // The device record created here is reused by the chained by-time or by-file task,
            // because those create one only when none exists; its begin time therefore covers this
            // status request as well.
            playWindow.deviceRecordData = new DeviceRecordData();
            playWindow.deviceRecordData.setBeginTime(String.valueOf(System.currentTimeMillis()));
            playWindow.deviceRecordData.setDid(deviceId);
            playWindow.deviceRecordData.setCid(String.valueOf(channelId));
            playWindow.deviceRecordData.setClientNetworkType(EnvironmentInfo.getInstance().getNetworkType());
            playWindow.deviceRecordData.setMobileVersion(EnvironmentInfo.getInstance().getMobileVersion());
        }

        @Override
        public void run(long timeCode)
        {
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }

            Device device = getDeviceStatus(accessToken, deviceId, "");

            if (getBreakPoint(timeCode))
            {
                return;
            }

            if (!mErrorCode.equals("0"))
            {
                Logger.e(TAG, "playRtspPlayback get DeviceInfo failed");
                playWindow.deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                playWindow.deviceRecordData.setCode(mErrorCode);
                long consume = Long.parseLong(playWindow.deviceRecordData.getEndTime()) - Long.parseLong(playWindow.deviceRecordData.getBeginTime());
                playWindow.deviceRecordData.setConsume(String.valueOf(consume));
                ReportDataList.getInstance().saveData(playWindow.deviceRecordData);
                playWindow.onPlayerResult(mErrorCode, 99);
                return;
            }


            // Platform and play type are written before the chained task is queued, so MyHandler
            // and rePlayByMts later choose the matching route.
            playWindow.videoParameter.setPlatform(device.getPlatForm());
            if (device.isEasy4ipDevice())
            {
                playWindow.videoParameter.setPlayType(3);
                // The definition mode is passed in the stream id position and isOpt as the utc
                // path flag.
                PlayBackByTimeRunnable playTaskRunnable = new PlayBackByTimeRunnable(playWindow, accessToken, deviceId, psk,
                        channelId, startTime, endTime, definitionMode, isOpt, false, null);
                // Queued from inside the running task under the same player key and arguments the
                // play calls use.
                RunnableRest.addTask(playTaskRunnable, playWindow.playWindow.getPlayerId() + "PlayWindow", 1, 0);
            }
            else
            {
                // The by-file task gets offsetTime as its start position within the file.
                playWindow.videoParameter.setPlayType(2);
                PlayBackByFileRunnable playTaskRunnable = new PlayBackByFileRunnable(playWindow, accessToken, deviceId, psk,
                        channelId, fileId, offsetTime, isOpt, false, null);
                RunnableRest.addTask(playTaskRunnable, playWindow.playWindow.getPlayerId() + "PlayWindow", 1, 0);
            }
        }
    }

    /**
     * Token-aware playback dispatcher used by playRtspPlayback(LCOpenSDK_ParamDeviceRecord) and by
     * MyHandler's playback retry; it passes the play token on to the chained task.
     */
    private static class PlayBackRunnableEx extends RunnableRest
    {

        final String accessToken;

        final String deviceId;

        String psk;

        final int channelId;

        final long startTime;

        final long endTime;

        final String fileId;

        final int offsetTime;

        final int definitionMode;

        final boolean isOpt;

        final String playToken;

        private WeakReference<LCOpenSDK_PlayWindow> windowRef;

        public PlayBackRunnableEx(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, int channelId, String psk,
                                  String fileId, long startTime, long endTime, int offsetTime, int definitionMode, boolean isopt, String playToken)
        {

            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.psk = psk;
            this.fileId = fileId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.offsetTime = offsetTime;
            this.definitionMode = definitionMode;
            this.isOpt = isopt;
            this.playToken = playToken;

            windowRef = new WeakReference<>(playWindow);

            playWindow.deviceRecordData = new DeviceRecordData();
            playWindow.deviceRecordData.setBeginTime(String.valueOf(System.currentTimeMillis()));
            playWindow.deviceRecordData.setDid(deviceId);
            playWindow.deviceRecordData.setCid(String.valueOf(channelId));
            playWindow.deviceRecordData.setClientNetworkType(EnvironmentInfo.getInstance().getNetworkType());
            playWindow.deviceRecordData.setMobileVersion(EnvironmentInfo.getInstance().getMobileVersion());
        }

        @Override
        public void run(long timeCode)
        {
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }

            Device device = null;

            if (null != playToken && 0 < playToken.length())
            {
                String key = LCOpenSDK_Strore.getInstance().getKey();
                if (null != key && 0 < key.length())
                {
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceId, key);
                }
            }
            // 如果拿到了playtoken则走新路由，拿不到则走老路由
            if (null != device)
            {
                Logger.d(TAG, "PlayBack routing new optimize...");
                // These stream info fields are filled on the decoded device, but only the route
                // choice below uses it; the chained task decodes the token again and fills its
                // own. The definition mode becomes the stream id and the times are written as
                // millisecond strings.
                device.getStreamInfo().channelId = channelId + "";
                device.getStreamInfo().streamId = definitionMode + "";
                device.getStreamInfo().startTime = startTime + "";
                device.getStreamInfo().endTime = endTime + "";
            }
            else
            {
                // Without a decodable token the status request uses an empty path, whatever isOpt
                // holds.
                device = getDeviceStatus(accessToken, deviceId, "");

                if (getBreakPoint(timeCode))
                {
                    return;
                }

                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayBackRunnableEx get DeviceInfo failed");
                    playWindow.deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.deviceRecordData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.deviceRecordData.getEndTime()) - Long.parseLong(playWindow.deviceRecordData.getBeginTime());
                    playWindow.deviceRecordData.setConsume(String.valueOf(consume));
                    ReportDataList.getInstance().saveData(playWindow.deviceRecordData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }

            playWindow.videoParameter.setPlatform(device.getPlatForm());
            if (device.isEasy4ipDevice())
            {
                playWindow.videoParameter.setPlayType(3);
                PlayBackByTimeRunnable playTaskRunnable = new PlayBackByTimeRunnable(playWindow, accessToken, deviceId, psk,
                        channelId, startTime, endTime, definitionMode, isOpt, false, this.playToken);
                RunnableRest.addTask(playTaskRunnable, playWindow.playWindow.getPlayerId() + "PlayWindow", 1, 0);
            }
            else
            {
                playWindow.videoParameter.setPlayType(2);
                PlayBackByFileRunnable playTaskRunnable = new PlayBackByFileRunnable(playWindow, accessToken, deviceId, psk,
                        channelId, fileId, offsetTime, isOpt, false, this.playToken);
                RunnableRest.addTask(playTaskRunnable, playWindow.playWindow.getPlayerId() + "PlayWindow", 1, 0);
            }
        }
    }

    /**
     * Plays one recorded file from a position: resolves the device from a token or a status
     * request, decides AH and encrypt mode, tries a file P2P address unless skipped, falls back to
     * the RTSP URL or a "/playback/<recordId>" path, derives the key and starts the player with
     * startPlay.
     */
    private static class PlayBackByFileRunnable extends RunnableRest
    {
        final String accessToken;

        final String deviceId;

        String psk;

        int channelId;

        final String recordId;

        /**
         * Start position handed to PlayerParam as a double; playRtspPlaybackByFileName passes its
         * offset here unchanged.
         */
        double position;

        /**
         * When true, the status request carries "/playback/<recordId>".
         */
        final boolean useRecordPath;

        String playToken;

        // 来自调用方，表示是否跳过p2p播放流程
        boolean skipP2p;

        private WeakReference<LCOpenSDK_PlayWindow> windowRef;

        public PlayBackByFileRunnable(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, String psk, int channelId,
                                      String recordId, double position, boolean utc, boolean skipP2p, String playToken)
        {
            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.psk = psk;
            this.channelId = channelId;
            this.recordId = recordId;
            this.position = position;
            this.useRecordPath = utc;
            this.playToken = playToken;
            this.skipP2p = skipP2p;

            windowRef = new WeakReference<>(playWindow);
        }


        @Override
        public void run(long timeCode)
        {
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }
            // A record left from an earlier play is reused and its fields overwritten; a new one
            // is created only when none exists.
            if (null == playWindow.deviceRecordData)
            {
                playWindow.deviceRecordData = new DeviceRecordData();
            }
            playWindow.deviceRecordData.setRecordType("file");
            playWindow.deviceRecordData.setRecordId(recordId);

            Device device = null;

            if (null != this.playToken && 0 < this.playToken.length())
            {
                String key = LCOpenSDK_Strore.getInstance().getKey();
                if (null != key && 0 < key.length())
                {
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(this.playToken, deviceId, key);
                }
            }
            // 如果拿到了playtoken则走新路由，拿不到则走老路由
            if (null != device)
            {
                Logger.d(TAG, "PlayBackByFile routing new optimize...");
                // Token route: the stream info is set for a request by record id; encrypt codes
                // follow the live task, with PBSV1 or PBSV2 (type "PBSV1") in place of RTSV1 or
                // RTSV2.
                device.getStreamInfo().requestType = "playbackByRecordId";
                device.getStreamInfo().recordId = recordId;
                device.getStreamInfo().channelId = channelId + "";
                if (device.getAbility().contains("HSEncrypt"))
                {
                    device.getStreamInfo().encrypt = "1";
                    device.setEncrypt(true);
                }
                else
                {
                    device.setEncrypt(false);
                }
                if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                {
                    device.getStreamInfo().type = "PBSV1";
                    device.getStreamInfo().encrypt = "2";
                }
                if (device.getAbility().contains("TCM"))
                {
                    device.getStreamInfo().encrypt = "3";
                }
            }
            else
            {
                String playPath = useRecordPath ? "/playback/" + recordId : "";
                device = getDeviceStatus(accessToken, deviceId, playPath);
                
                if (getBreakPoint(timeCode))
                {
                    return;
                }
                
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayBackByFileRunnable get DeviceInfo failed");
                    playWindow.deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.deviceRecordData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.deviceRecordData.getEndTime()) - Long.parseLong(playWindow.deviceRecordData.getBeginTime());
                    playWindow.deviceRecordData.setConsume(String.valueOf(consume));
                    ReportDataList.getInstance().saveData(playWindow.deviceRecordData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
                // Without a token the channel id is copied into the stream info, when present, for
                // the RTSP URL built later.
                if (null != device.getStreamInfo())
                {
                    device.getStreamInfo().channelId = channelId + "";
                }
            }

            int encrtptDetail = -1;
            // Same AH detail rule as the live task; the ability is read from the field directly
            // here.
            if (device.ability.contains("AH") && !playWindow.videoParameter.isAhReplay())
            {// 请求NVR是否启用AH加密
                encrtptDetail = getEncrtptDetail(accessToken, deviceId, String.valueOf(channelId));
                
                if (encrtptDetail == 1 && !LCOpenSDK_Strore.getInstance().isInitAhServiceSuccess())
                {// 需要AH初始化
                    LCOpenSDK_PlayWindow.initAhEncryptService(ClientContext.getContext());
                    if (!LCOpenSDK_Strore.getInstance().isInitAhServiceSuccess())
                    {
                        encrtptDetail = -1;
                    }
                }
            }

            int encryptMode = 0;
            playWindow.deviceRecordData.setEncryptMode(String.valueOf(0));
            if (device.isEncrypt() || device.isEasy4ipDevice())
            {
                encryptMode = 1;
                playWindow.deviceRecordData.setEncryptMode(String.valueOf(1));
            }
            
            if (device.getAbility().contains("TCM"))
            {
                encryptMode = 3;
                playWindow.deviceRecordData.setEncryptMode(String.valueOf(3));
            }

            if (encrtptDetail == 1)
            {
                encryptMode = 4;
                if (null != device.getStreamInfo())
                {
                    device.getStreamInfo().encrypt = "4";
                }
                playWindow.deviceRecordData.setEncryptMode(String.valueOf(4));
            }
            playWindow.setTcm(encryptMode == 3);
            playWindow.setAH(encryptMode == 4);
            playWindow.videoParameter.setPlatform(device.getPlatForm());
            String playAddress = null;
            if (!skipP2p)
            {
                // The file P2P lookup takes the numeric encrypt mode and the record id; there is
                // no Easy4ip branch in this task, so Easy4ip devices also try it.
                playAddress = getP2PPlayAddress(accessToken, deviceId, encryptMode, recordId,
                        (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2")) ? ProtoType.DHHTTP.ordinal() : ProtoType.RTSP.ordinal(), device);
            }
            if (getBreakPoint(timeCode))
            {
                return;
            }
            // p2pMode reflects only whether the P2P lookup returned an address.
            boolean p2pMode = playAddress != null;

            // The fallback runs for any device when P2P gave nothing, with stream type "first" and
            // no image size.
            if (playAddress == null)
            {
                if (null != device.getStreamInfo())
                {
                    playWindow.deviceRecordData.setOptimize(true);
                    playAddress = getRtspUrl(device.getStreamInfo(), accessToken, deviceId,
                            playWindow.createServerParam(device.getStreamInfo().streamEntryAddr), "first", -1);
                }
                else
                {
                    playWindow.deviceRecordData.setOptimize(false);
                    playWindow.videoParameter = null;
                    // Example: record id "r1" on an encrypted PBSV2 device gives
                    // "/playback/r1/encrypt/PBSV1".
                    String playPath = "/playback/" + recordId;
                    if (device.isEncrypt())
                    {
                        playPath += "/encrypt";
                    }
                    if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                    {
                        playPath += "/PBSV1";
                    }
                    if (device.getAbility().contains("TCM"))
                    {
                        playPath += "/TCM";
                    }
                    playAddress = getPlayAddress(playPath, accessToken, deviceId, encrtptDetail == 1, "first", -1);
                }

                if (getBreakPoint(timeCode))
                {
                    return;
                }
                
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayBackByFileRunnable get playBack address failed");
                    playWindow.deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.deviceRecordData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.deviceRecordData.getEndTime()) - Long.parseLong(playWindow.deviceRecordData.getBeginTime());
                    playWindow.deviceRecordData.setConsume(String.valueOf(consume));
                    playWindow.deviceRecordData.setPrivate(device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"));
                    playWindow.deviceRecordData.setStreamType("MTS");
                    ReportDataList.getInstance().saveData(playWindow.deviceRecordData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }
            
            if (null != playAddress)
            {
                if (device.platForm == 2)
                {
                    try
                    {
                        String pwd = MD5Utils.getMD5(psk);
                        pwd = pwd.toLowerCase(Locale.getDefault());
                        Encrypter encrypter = new Encrypter();
                        encrypter.initEncrypter(0);
                        byte[] pKey = new byte[1024];
                        int[] nSize = new int[1];
                        nSize[0] = 1024;
                        
                        boolean bRet = encrypter.computeSecretKey(pwd, pKey, nSize);
                        if (!bRet)
                        {
                            Logger.e("key", "computeSecretKey failed");
                            return;
                        }
                        encrypter.destroyEncrypter();
                        
                        byte[] pKeyBuf = new byte[nSize[0]];
                        System.arraycopy(pKey, 0, pKeyBuf, 0, nSize[0]);
                        psk = new String(pKeyBuf);
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (device.platForm == 3 || device.platForm == 4)
                {
                    if (device.getEncryptMode() != 1)
                    {
                        psk = deviceId;
                    }
                    else
                    {
                        try
                        {
                            psk = MD5Utils.getMD5(psk).toLowerCase(Locale.getDefault());
                        }
                        catch (NoSuchAlgorithmException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                PlayerParam playerparam;
                // PBSV1 or PBSV2 devices get the extended parameters with stream flag 0 and no
                // tag; the first argument is true here and false in the live tasks, and position
                // is passed where the live tasks pass 0.0.
                if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                {
                    playWindow.deviceRecordData.setPrivate(true);
                    if (p2pMode)
                    {
                        playWindow.deviceRecordData.setStreamType("P2P");
                        playerparam = new PlayerParam(true, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode, psk, position, deviceId, "", 0, "", false);
                    }
                    else
                    {
                        playWindow.deviceRecordData.setStreamType("MTS");
                        playerparam = new PlayerParam(true, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode, psk, position, deviceId, "", 0, "", false);
                    }
                }
                else
                {
                    playWindow.deviceRecordData.setPrivate(false);
                    if (p2pMode)
                    {
                        playWindow.deviceRecordData.setStreamType("P2P");
                        playerparam = new PlayerParam(true, playAddress, device.getDevLoginName(), device.getDevLoginPassword(), encryptMode, psk, position);
                    }
                    else
                    {
                        playWindow.deviceRecordData.setStreamType("MTS");
                        // Non-private MTS parameters carry no login name or password.
                        playerparam = new PlayerParam(true, playAddress, encryptMode, psk, position);
                    }
                }
                playerparam.setContext(playWindow.customContext);
                playWindow.setP2pTag(p2pMode);
                // 参数中含有密码，日志中不输出
                Logger.d(TAG, "playerparam.toJsonString built, p2p: " + p2pMode);
                playWindow.playWindow.startPlay(playerparam.toJsonString());
            }
            else
            {
                playWindow.onPlayerResult(mErrorCode, 99);
            }
        }

    }

    /**
     * Plays a time range from device storage. Start and end milliseconds become formatted strings
     * used in the record id, the token stream info, the legacy path and the Easy4ip lookup; the
     * rest follows the by-file task, plus an Easy4ip branch and play in place of startPlay.
     */
    private static class PlayBackByTimeRunnable extends RunnableRest
    {

        final String accessToken;

        final String deviceId;

        String psk;

        final int channelId;

        final long startTime;

        final long endTime;

        /**
         * Stream id for the range; the callers pass the definition mode here.
         */
        final int streamId;

        final boolean useRecordPath;

        final String playToken;

        // 来自调用方，表示是否跳过p2p播放流程
        final boolean skipP2p;

        private WeakReference<LCOpenSDK_PlayWindow> windowRef;

        public PlayBackByTimeRunnable(LCOpenSDK_PlayWindow playWindow, String accessToken, String deviceId, String psk,
                                      int channelId, long startTime, long endTime, int streamId, boolean utc, boolean skipP2p,
                                      String playToken)
        {

            this.accessToken = accessToken;
            this.deviceId = deviceId;
            this.psk = psk;
            this.channelId = channelId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.streamId = streamId;
            this.useRecordPath = utc;
            this.playToken = playToken;
            this.skipP2p = skipP2p;

            windowRef = new WeakReference<>(playWindow);
        }

        @Override
        public void run(long timeCode)
        {
            // Times are formatted with underscores in the default time zone and with Latin digits,
            // and the record id becomes "<start>-<end>" in that format. The token route and the
            // legacy path use the same strings.
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            String st = df.format(new Date(startTime));
            String et = df.format(new Date(endTime));

            // The time strings are built before the window check, so every branch below can use
            // them.
            LCOpenSDK_PlayWindow playWindow = windowRef.get();
            if (null == playWindow)
            {
                return;
            }

            if (null == playWindow.deviceRecordData)
            {
                playWindow.deviceRecordData = new DeviceRecordData();
            }
            // The record id is the two formatted times joined by "-".
            playWindow.deviceRecordData.setRecordType("time");
            playWindow.deviceRecordData.setRecordId(st + "-" + et);

            Device device = null;
            if (null != playToken && 0 < playToken.length())
            {
                String key = LCOpenSDK_Strore.getInstance().getKey();
                if (null != key && 0 < key.length())
                {
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceId, key);
                }
            }

            if (null != device)
            {
                Logger.d(TAG, "PlayBackByTime routing new optimize...");
                // Token route: request type "playbackByTime" with the formatted times and the ids;
                // encrypt codes follow the by-file task.
                device.getStreamInfo().requestType = "playbackByTime";
                device.getStreamInfo().startTime = st;
                device.getStreamInfo().endTime = et;
                device.getStreamInfo().streamId = streamId + "";
                device.getStreamInfo().channelId = channelId + "";
                if (device.getAbility().contains("HSEncrypt"))
                {
                    device.getStreamInfo().encrypt = "1";
                    device.setEncrypt(true);
                }
                else
                {
                    device.setEncrypt(false);
                }
                if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                {
                    device.getStreamInfo().type = "PBSV1";
                    device.getStreamInfo().encrypt = "2";
                }
                if (device.getAbility().contains("TCM"))
                {
                    device.getStreamInfo().encrypt = "3";
                }
            }
            else
            {
                // With the utc flag the path has the shape "/playback/3/<start>-<end>" for channel
                // 3.
                String playPath = useRecordPath ? "/playback/" + channelId + "/" + st + "-" + et : "";
                device = getDeviceStatus(accessToken, deviceId, playPath);
                
                if (getBreakPoint(timeCode))
                {
                    return;
                }
                
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayBackByTimeRunnable get DeviceInfo failed");
                    playWindow.deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.deviceRecordData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.deviceRecordData.getEndTime()) - Long.parseLong(playWindow.deviceRecordData.getBeginTime());
                    playWindow.deviceRecordData.setConsume(String.valueOf(consume));
                    ReportDataList.getInstance().saveData(playWindow.deviceRecordData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
                
                // The stream id is set only when the status response included stream info.
                if (null != device.getStreamInfo())
                {
                    device.getStreamInfo().streamId = streamId + "";
                }
            }

            int encrtptDetail = -1;
            if (device.getAbility().contains("AH") && !playWindow.videoParameter.isAhReplay())
            {// 请求NVR是否启用AH加密
                encrtptDetail = getEncrtptDetail(accessToken, deviceId, String.valueOf(channelId));
                
                if (encrtptDetail == 1 && !LCOpenSDK_Strore.getInstance().isInitAhServiceSuccess())
                {
                    LCOpenSDK_PlayWindow.initAhEncryptService(ClientContext.getContext());
                    if (!LCOpenSDK_Strore.getInstance().isInitAhServiceSuccess())
                    {
                        encrtptDetail = -1;
                    }
                }
            }
            int encryptMode = 0;
            playWindow.deviceRecordData.setEncryptMode(String.valueOf(0));
            if (device.isEncrypt() || device.isEasy4ipDevice())
            {
                encryptMode = 1;
                playWindow.deviceRecordData.setEncryptMode(String.valueOf(1));
            }
            
            if (device.getAbility().contains("TCM"))
            {
                encryptMode = 3;
                playWindow.deviceRecordData.setEncryptMode(String.valueOf(3));
            }

            if (encrtptDetail == 1)
            {
                encryptMode = 4;
                if (null != device.getStreamInfo())
                {
                    device.getStreamInfo().encrypt = "4";
                }
                playWindow.deviceRecordData.setEncryptMode(String.valueOf(4));
            }
            playWindow.setTcm(encryptMode == 3);
            playWindow.setAH(encryptMode == 4);
            playWindow.videoParameter.setPlatform(device.getPlatForm());
            String playAddress = null;
            if (!skipP2p)
            {
                // As in the live tasks, an Easy4ip success only sets hasGetP2pPortSuccess;
                // playAddress stays null and the fallback skips Easy4ip devices, so the task ends
                // with onPlayerResult.
                if (device.isEasy4ipDevice())
                {
                    boolean success = getEasy4ipP2PPlayAddress(accessToken, deviceId, channelId, st, et, device) != null;
                    if (success)
                    {
                        playWindow.setHasGetP2PPortSuccess(true);
                    }
                }
                else
                {
                    // This lookup takes the device encrypt flag and the AH flag separately instead
                    // of the numeric mode, plus the stream id and the formatted range.
                    playAddress = getP2PPlayAddress(accessToken, deviceId, channelId, device.isEncrypt(), encrtptDetail == 1, streamId, st, et, (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2")) ? ProtoType.DHHTTP.ordinal() : ProtoType.RTSP.ordinal(), device);
                }
            }
            if (getBreakPoint(timeCode))
            {
                return;
            }

            boolean p2pMode = playAddress != null;

            if (playAddress == null && !device.isEasy4ipDevice())
            {
                if (null != device.getStreamInfo())
                {
                    playWindow.deviceRecordData.setOptimize(true);
                    playAddress = getRtspUrl(device.streamInfo, accessToken, deviceId, playWindow.createServerParam(device.getStreamInfo().streamEntryAddr), "first", -1);
                }
                else
                {
                    playWindow.deviceRecordData.setOptimize(false);
                    playWindow.videoParameter = null;
                    // Legacy path "/playback/<channel>/<start>-<end>" with the same suffixes as
                    // the by-file path.
                    String playPath = "/playback/" + channelId + "/" + st + "-" + et;
                    if (device.isEncrypt())
                    {
                        playPath += "/encrypt";
                    }
                    if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                    {
                        playPath += "/PBSV1";
                    }
                    if (device.getAbility().contains("TCM"))
                    {
                        playPath += "/TCM";
                    }
                    playAddress = getPlayAddress(playPath, accessToken, deviceId, encrtptDetail == 1, "first", -1);
                }
                if (getBreakPoint(timeCode))
                {
                    return;
                }
                
                if (!mErrorCode.equals("0"))
                {
                    Logger.e(TAG, "PlayBackByTimeRunnable get play address failed");
                    playWindow.deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    playWindow.deviceRecordData.setCode(mErrorCode);
                    long consume = Long.parseLong(playWindow.deviceRecordData.getEndTime()) - Long.parseLong(playWindow.deviceRecordData.getBeginTime());
                    playWindow.deviceRecordData.setConsume(String.valueOf(consume));
                    playWindow.deviceRecordData.setPrivate(device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"));
                    playWindow.deviceRecordData.setStreamType("MTS");
                    ReportDataList.getInstance().saveData(playWindow.deviceRecordData);
                    playWindow.onPlayerResult(mErrorCode, 99);
                    return;
                }
            }
            if (null != playAddress)
            {
                if (device.platForm == 2)
                {
                    try
                    {
                        String pwd = MD5Utils.getMD5(psk);
                        pwd = pwd.toLowerCase(Locale.getDefault());
                        Encrypter encrypter = new Encrypter();
                        encrypter.initEncrypter(0);
                        byte[] pKey = new byte[1024];
                        int[] nSize = new int[1];
                        nSize[0] = 1024;
                        
                        boolean bRet = encrypter.computeSecretKey(pwd, pKey, nSize);
                        if (!bRet)
                        {
                            Logger.e("key", "computeSecretKey failed");
                            return;
                        }
                        encrypter.destroyEncrypter();
                        
                        byte[] pKeyBuf = new byte[nSize[0]];
                        System.arraycopy(pKey, 0, pKeyBuf, 0, nSize[0]);
                        psk = new String(pKeyBuf);
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (device.platForm == 3 || device.platForm == 4)
                {
                    if (device.getEncryptMode() != 1)
                    {
                        psk = deviceId;
                    }
                    else
                    {
                        try
                        {
                            psk = MD5Utils.getMD5(psk).toLowerCase(Locale.getDefault());
                        }
                        catch (NoSuchAlgorithmException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                
                PlayerParam playerparam;
                if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                {
                    playWindow.deviceRecordData.setPrivate(true);
                    if (p2pMode)
                    {
                        playWindow.deviceRecordData.setStreamType("P2P");
                        playerparam = new PlayerParam(true, playAddress, device.getDevLoginName(),
                                device.getDevLoginPassword(), encryptMode, psk, 0.0, deviceId, "", 0, "", false);
                    }
                    else
                    {
                        playWindow.deviceRecordData.setStreamType("MTS");
                        // Private MTS parameters pass null for login name and password here, while
                        // the P2P form passes the device's values.
                        playerparam = new PlayerParam(true, playAddress, null,
                                null, encryptMode, psk, 0.0, deviceId, "", 0, "", false);
                    }
                }
                else
                {
                    playWindow.deviceRecordData.setPrivate(false);
                    if (p2pMode)
                    {
                        playWindow.deviceRecordData.setStreamType("P2P");
                        playerparam = new PlayerParam(true, playAddress, device.getDevLoginName(),
                                device.getDevLoginPassword(), encryptMode, psk, 0.0);
                    }
                    else
                    {
                        playWindow.deviceRecordData.setStreamType("MTS");
                        playerparam = new PlayerParam(true, playAddress, encryptMode, psk, 0.0);
                    }
                }
                playWindow.setP2pTag(p2pMode);
                playerparam.setContext(playWindow.customContext);
                // The player is started with play here, where the by-file task uses startPlay.
                playWindow.playWindow.play(playerparam.toJsonString());
            }
            else
            {
                playWindow.onPlayerResult(mErrorCode, 99);
            }
        }

    }

    public boolean isAH()
    {
        return ah;
    }

    public void setAH(boolean ah)
    {
        this.ah = ah;
    }

    public boolean isP2pTag()
    {
        return p2pTag;
    }

    public void setP2pTag(boolean p2pTag)
    {
        this.p2pTag = p2pTag;
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the window and the password-check results are handled there; constructing on
     * a thread without a Looper throws.
     */
    Handler handler = new MyHandler(this);

    /**
     * Handles the result of the background password check posted by handlePlayerResult. It is
     * static and holds the window weakly, so a pending message does not keep the window reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LCOpenSDK_PlayWindow> windowRef;
        
        public MyHandler(LCOpenSDK_PlayWindow window)
        {
            windowRef = new WeakReference<>(window);
        }

        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);

            Bundle bundle = message.getData();

            // isModified is "0" when the password check passed, "1" when it passed and the player
            // code contained "_", and otherwise the error code returned by the check.
            String isModified = bundle.getString("isModified");

            LCOpenSDK_PlayWindow window = windowRef.get();
            if (window == null)
            {
                return;
            }
            // For "0" or "1" the current play is stopped through a queued WindowUpdateRunnable,
            // then a token-aware task is queued for play type 1 or 2; any other play type gets
            // only the stop.
            if (isModified.equals("0") || isModified.equals("1"))
            {
                RunnableRest.addTask(new WindowUpdateRunnable(window.playWindow, false),
                        window.playWindow.getPlayerId() + "PlayWindow", 2, 0);

                // Live retry: "1" sets ahReplay first, so the new PlayRealRunnableEx skips the AH
                // detail request; P2P is not skipped.
                if (window.videoParameter.getPlayType() == 1)
                {
                    Logger.d(TAG, isModified.equals("1") ? "real replay routing new[PlayRealRunnableEx] when AH Decrypt error!" : "real replay routing new[PlayRealRunnableEx] when pwd error!");
                    if (isModified.equals("1"))
                    {
                        window.videoParameter.setAhReplay(true);
                    }
                    PlayRealRunnableEx playRealRunnableEx = new PlayRealRunnableEx(window, window.videoParameter.getAccessToken(), window.videoParameter.getDeviceId(),
                            window.videoParameter.getPsk(), window.videoParameter.getChannelId(),
                            window.videoParameter.getStreamId(), window.videoParameter.isOpt(), false,
                            window.videoParameter.getPlayToken(), window.videoParameter.isOpenAudio(), window.videoParameter.getImageSize());
                    RunnableRest.addTask(playRealRunnableEx, window.playWindow.getPlayerId() + "PlayWindow", 1, 0);
                }
                else if (window.videoParameter.getPlayType() == 2)
                {
                    Logger.d(TAG, isModified.equals("1") ? "playBack replay routing new[PlayBackRunnableEx] when AH Decrypt error!" : "playBack replay routing new[PlayBackRunnableEx] when pwd error!");
                    // Playback retry on the same rule, through PlayBackRunnableEx with the stored
                    // file id, times, offset and definition mode.
                    if (isModified.equals("1"))
                    {
                        window.videoParameter.setAhReplay(true);
                    }
                    PlayBackRunnableEx playBackRunnableEx = new PlayBackRunnableEx(window, window.videoParameter.getAccessToken(), window.videoParameter.getDeviceId(),
                            window.videoParameter.getChannelId(), window.videoParameter.getPsk(),
                            window.videoParameter.getFileId(), window.videoParameter.getStartTime(),
                            window.videoParameter.getEndTime(), window.videoParameter.getOffsetTime(),
                            window.videoParameter.getDefinitionMode(), window.videoParameter.isOpt(),
                            window.videoParameter.getPlayToken());
                    RunnableRest.addTask(playBackRunnableEx, window.playWindow.getPlayerId() + "PlayWindow", 1, 0);
                }
            }
            else
            {
                // Any other value is a failed check. The listener gets "DV1042" with result source
                // 99; otherwise it gets the code and source from the bundle, which hold the same
                // check error and the original result source.
                Logger.e(TAG, "onPlayerResultForKeyError: verifyDevicePassword failed");
                if (window.eventListener != null)
                {
                    if (isModified.equals("DV1042"))
                    {
                        window.eventListener.onPlayerResult(0, isModified, 99);
                    }
                    else
                    {
                        String code = bundle.getString("code");
                        int resultSource = bundle.getInt("resultSource");
                        window.eventListener.onPlayerResult(0, code, resultSource);
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds the live task from videoParameter; isPlay fills the skipP2p slot, so true skips the
     * P2P lookup.
     */
    private void startPlayReal(boolean isPlay)
    {
        PlayRealRunnableEx playRealRunnableEx = new PlayRealRunnableEx(this, videoParameter.getAccessToken(), videoParameter.getDeviceId(), videoParameter.getPsk(), videoParameter.getChannelId(), videoParameter.getStreamId(), videoParameter.isOpt(), isPlay, videoParameter.getPlayToken(), videoParameter.isOpenAudio(), videoParameter.getImageSize());
        RunnableRest.addTask(playRealRunnableEx, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }
    
    /**
     * Rebuilds the by-time task from videoParameter; the definition mode fills the stream id and
     * isPlay the skipP2p slot.
     */
    private void startPlayBackByTime(boolean isPlay)
    {
        PlayBackByTimeRunnable playBackByTimeRunnable = new PlayBackByTimeRunnable(this, videoParameter.getAccessToken(), videoParameter.getDeviceId(), videoParameter.getPsk(),
                videoParameter.getChannelId(), videoParameter.getStartTime(), videoParameter.getEndTime(), videoParameter.getDefinitionMode(), videoParameter.isOpt(), isPlay, videoParameter.getPlayToken());
        RunnableRest.addTask(playBackByTimeRunnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }
    
    /**
     * Rebuilds the by-file task from videoParameter; the stored integer offsetTime becomes the
     * start position and isPlay the skipP2p slot.
     */
    private void startPlayBackByFile(boolean isPlay)
    {
        PlayBackByFileRunnable playBackByFileRunnable = new PlayBackByFileRunnable(this, videoParameter.getAccessToken(),
                videoParameter.getDeviceId(), videoParameter.getPsk(), videoParameter.getChannelId(), videoParameter.getFileId(), videoParameter.getOffsetTime(), videoParameter.isOpt(),
                isPlay, videoParameter.getPlayToken());
        RunnableRest.addTask(playBackByFileRunnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }

    /**
     * Stops the current play through a queued WindowUpdateRunnable, then restarts it from
     * videoParameter by play type: 3 by time, 2 by file, 1 live; cloud play (type 6) and other
     * types are only stopped. Passing true routes around P2P, and videoParameter must be non-null.
     */
    public void rePlayByMts(boolean isPlay)
    {
        Log.i(TAG, "============================================rePlayByMts===========================================");
        RunnableRest.addTask(new WindowUpdateRunnable(playWindow, false), playWindow.getPlayerId() + "PlayWindow", 2, 0);
        if (videoParameter.getPlayType() == 3)
        {
            startPlayBackByTime(isPlay);
        }
        else if (videoParameter.getPlayType() == 2)
        {
            startPlayBackByFile(isPlay);
        }
        else if (videoParameter.getPlayType() == 1)
        {
            startPlayReal(isPlay);
        }
    }
    
    /**
     * Applies a pinch factor relative to the current zoom, deciding on the product of scale and
     * getScale. Example: current 1.5 and scale 0.6 give 0.9, so the zoom is reset; current 1.5 and
     * scale 2 give 3.0, so doEZooming(2) runs and doTranslateEnd follows.
     */
    public void doScale(float scale)
    {
        /* 当前图片的缩放比例 */
        float newScale = scale * playWindow.getScale();

        /* 如果缩放比例不大于1，恢复窗口位置 */
        if (newScale <= 1.0f)
        {
            playWindow.resetScale();
        }
        else
        {
            playWindow.doEZooming(scale);
            playWindow.doTranslateEnd();
        }
    }
    
    /**
     * Pans a zoomed picture by finger movement: pixel deltas are converted to view units in which
     * the full width and height span 2, clamped so the offset stays within plus or minus (zoom -
     * 1), and applied with doTranslating.
     */
    public void doTranslate(float touchX, float touchY)
    {
        long now = System.currentTimeMillis();

        // More than 300 ms after the last anchor the call only records a new anchor and returns;
        // lastTouchTime changes only here, so the 300 ms are counted from when the anchor was
        // taken.
        if (now > lastTouchTime + 300)
        {
            this.touchX = touchX;
            this.touchY = touchY;
            lastTouchTime = now;
            return;
        }

        float deltaX = (touchX - this.touchX);
        float deltaY = (touchY - this.touchY);
        // Example: width 1000 and a 100 px move right give stepX 0.2; the Y step is negated, so a
        // downward finger move gives a negative stepY.
        float stepX = (deltaX * 2) / playWindow.getWidth();
        float stepY = -(deltaY * 2) / playWindow.getHeight();
        float zoom = playWindow.getScale();
        float zoomedDeltaX = playWindow.getTranslateX() + stepX;
        // Clamp: with zoom 2 the offset may reach 1.0 either way; at translateX 0.9 a step of 0.2
        // would reach 1.1, so it is cut to 0.1. At zoom 1 any step is replaced by one that returns
        // the offset to 0.
        if (Math.abs(zoomedDeltaX) > (zoom - 1.0f))
        {
            if (zoomedDeltaX > 0.0f)
            {
                stepX = (zoom - 1.0f) - playWindow.getTranslateX();
            }
            else
            {
                stepX = -(zoom - 1.0f) - playWindow.getTranslateX();
            }
        }

        float zoomedDeltaY = playWindow.getTranslateY() + stepY;
        if (Math.abs(zoomedDeltaY) > (zoom - 1.0f))
        {
            if (zoomedDeltaY > 0.0f)
            {
                stepY = (zoom - 1.0f) - playWindow.getTranslateY();
            }
            else
            {
                stepY = -(zoom - 1.0f) - playWindow.getTranslateY();
            }
        }
        // The anchor moves to this touch after each applied step, so the next delta is measured
        // from here.
        playWindow.doTranslating(stepX, stepY);
        this.touchX = touchX;
        this.touchY = touchY;
    }

    /**
     * Creates the PlayWindow inside viewGroup, passing the software flag to its constructor, and
     * attaches a listener adapter carrying the index. It also starts interface statistics timing,
     * runs the login check and saves the user environment for reporting when EnvironmentInfo asks
     * for it. It must run before any method that uses playWindow or playerListener.
     */
    public void initPlayWindow(Context context, ViewGroup viewGroup, int index, boolean software)
    {
        InterfaceStatisticsData.getInstance().setBeginTime(String.valueOf(System.currentTimeMillis()));
        this.index = index;
        playWindow = new PlayWindow(context, viewGroup, software);
        playerListener = new PlayerListenerAdapter(this);
        playerListener.setIndex(this.index);
        playWindow.setPlayerListener(playerListener);

        LoginManager.getInstance().checkLogin();

        if (EnvironmentInfo.getInstance().shouldReportEnvironment())
        {
            RunnableRest.ReportDataList.getInstance().saveData(UserEnvironmentData.getInstance());
        }
    }
    
    /**
     * Returns false, after logging, when initPlayWindow has not run.
     */
    public boolean isRecording()
    {
        if (null != playWindow)
        {
            return playWindow.isRecording();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
        return false;
    }
    
    public void setStreamCallback(int screen)
    {
        playWindow.setStreamCallback(screen);
    }
    
    /**
     * Replaces the stored parameters without starting anything; the next play call overwrites them
     * again.
     */
    public void setVideoParameter(VideoPlayParameter videoParameter)
    {
        this.videoParameter = videoParameter;
    }
    
    /**
     * Shows the renderer after setting the color; the player id is passed along with the four
     * components.
     */
    public void setCleanScreenColor(int red, int green, int blue, int opaque)
    {
        if (null != playWindow)
        {
            playWindow.setCleanScreenColor(red, green, blue, opaque, playWindow.getPlayerId());
            playWindow.showPlayRander();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }
    
    public boolean isPlaying()
    {
        return playing;
    }
    
    public void setPlaying(boolean playing)
    {
        this.playing = playing;
    }
    
    /**
     * The live-view record is saved on every success. Device and cloud records are saved only
     * while neither seeking nor resuming is set, so a successful seek or resume is not reported as
     * a new play; that success clears both flags for the next play.
     */
    protected void reportPlaySuccess()
    {
        Logger.d("logitem", "========>onPlayerResultSuccessForReport");
        // The live record is saved on success regardless of seeking and resuming.
        if (realPlayData != null)
        {
            realPlayData.setEndTime(String.valueOf(System.currentTimeMillis()));
            realPlayData.setCode("Success");
            long consume = Long.parseLong(realPlayData.getEndTime()) - Long.parseLong(realPlayData.getBeginTime());
            realPlayData.setConsume(String.valueOf(consume));
            RunnableRest.ReportDataList.getInstance().saveData(realPlayData);
        }

        if (deviceRecordData != null)
        {
            if (!seeking && !resuming)
            {
                deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                deviceRecordData.setCode("Success");
                long consume = Long.parseLong(deviceRecordData.getEndTime()) - Long.parseLong(deviceRecordData.getBeginTime());
                deviceRecordData.setConsume(String.valueOf(consume));
                RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData);
                seeking = false;
                resuming = false;
            }
        }

        if (cloudRecordData != null)
        {
            if (!seeking && !resuming)
            {
                cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                cloudRecordData.setCode("Success");
                long consume = Long.parseLong(cloudRecordData.getEndTime()) - Long.parseLong(cloudRecordData.getBeginTime());
                cloudRecordData.setConsume(String.valueOf(consume));
                RunnableRest.ReportDataList.getInstance().saveData(cloudRecordData);
                seeking = false;
                resuming = false;
            }
        }
        // Both flags are cleared whether or not any record was saved.
        seeking = false;
        resuming = false;
    }

    /**
     * Saves failure records for the reported code and resultSource. Some pairs are dropped without
     * saving: source 0 with "4", source 5 with "0", "1000" or "4000", and source 1 with "1" or
     * "3". Sources 0 and 5 update the live and device records, source 1 the cloud record, and
     * other sources save nothing.
     */
    protected void reportPlayFailed(String code, int resultSource)
    {
        Logger.d("logitem", "========>onPlayerResultFailedForReport, code=" + code + ", type=" + resultSource);
        if ((resultSource == 0) && (code.equals("4")))
        {
            return;
        }
        if ((resultSource == 5) && ((code.equals("0")) || (code.equals("1000")) || (code.equals("4000"))))
        {
            return;
        }
        if ((resultSource == 1) && ((code.equals("1")) || (code.equals("3"))))
        {
            return;
        }
        // Both the live and the device record are saved when present, since either may be left
        // from an earlier play.
        if (resultSource == 0 || resultSource == 5)
        {
            if (realPlayData != null)
            {
                realPlayData.setEndTime(String.valueOf(System.currentTimeMillis()));
                realPlayData.setCode(code);
                long consume = Long.parseLong(realPlayData.getEndTime()) - Long.parseLong(realPlayData.getBeginTime());
                realPlayData.setConsume(String.valueOf(consume));
                RunnableRest.ReportDataList.getInstance().saveData(realPlayData);
            }

            if (deviceRecordData != null)
            {
                deviceRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                deviceRecordData.setCode(code);
                long consume = Long.parseLong(deviceRecordData.getEndTime()) - Long.parseLong(deviceRecordData.getBeginTime());
                deviceRecordData.setConsume(String.valueOf(consume));
                RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData);
            }
        }

        if (resultSource == 1)// cloud
        {
            if (cloudRecordData != null)
            {
                cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                cloudRecordData.setCode(code);
                long consume = Long.parseLong(cloudRecordData.getEndTime()) - Long.parseLong(cloudRecordData.getBeginTime());
                cloudRecordData.setConsume(String.valueOf(consume));
                RunnableRest.ReportDataList.getInstance().saveData(cloudRecordData);
            }
        }
    }

    /**
     * Forwards a result with the current session tag to the listener adapter; does nothing before
     * initPlayWindow.
     */
    public void onPlayerResult(String code, int resultSource)
    {
        if (playerListener != null)
        {
            playerListener.onPlayerResult(customContext, code, resultSource);
        }
    }
    
    /**
     * Queues a WindowFlagRunnable with false on the player's key; stopAudio instead calls the
     * PlayWindow directly.
     */
    public void stopAudioEx()
    {
        RunnableRest.addTask(new WindowFlagRunnable(playWindow, false), playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }
    
    /**
     * Plays a local file on the calling thread with a new session tag; videoParameter is left as
     * it was, so later replay and result handling still see the previous play's parameters.
     */
    public void playFile(String filePath)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("playFile"));
        customContext = currentTimeString();
        
        playWindow.showPlayRander();
        PlayerParam playerparam = new PlayerParam(filePath);
        playerparam.setContext(customContext);
        playWindow.play(playerparam.toJsonString());
    }

    /**
     * Cloud record play with a string channel id, which must parse as an int; it is parsed here
     * and again in the task. The offset is stored as the start time, and handlePlayerResult casts
     * it back to int for the retry.
     */
    public void playCloud(String accessToken, String deviceId, String channelId, String psk, String recordId,
                          int recordType, int offsetTime, int timeout)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("playCloud"));
        // Play type 6 with cloudReplay false lets the first cloud error trigger one retry through
        // PlayTCMCloudRunnableEx.
        videoParameter = new VideoPlayParameter().setPlayType(6)
                .setAccessToken(accessToken)
                .setDeviceId(deviceId)
                .setChannelId(Integer.parseInt(channelId))
                .setPsk(psk)
                .setRecordId(recordId)
                .setRecordType(recordType)
                .setStartTime(offsetTime)
                .setTimeout(timeout)
                .setCloudReplay(false)
                .setPlayToken(null);
        customContext = currentTimeString();

        playWindow.showPlayRander();

        PlayCloudRunnable playCloudRunnable = new PlayCloudRunnable(this, accessToken,
                deviceId, channelId, psk, recordId, recordType, offsetTime, timeout);
        RunnableRest.addTask(playCloudRunnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }

    /**
     * Token-aware cloud play; the parameters are stored as in the string overload, with the play
     * token kept for the retry.
     */
    public void playCloud(LCOpenSDK_ParamCloudRecord param)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("playCloud_V3.10.0"));
        videoParameter = new VideoPlayParameter().setPlayType(6)
                .setAccessToken(param.getAccessToken())
                .setDeviceId(param.getDeviceID())
                .setChannelId(param.getChannelId())
                .setPsk(param.getPsk())
                .setRecordId(param.getRecordRegionId())
                .setRecordType(param.getRecordType())
                .setStartTime(param.getOffsetTime())
                .setTimeout(param.getTimeout())
                .setCloudReplay(false)
                .setPlayToken(param.getPlayToken());
        customContext = currentTimeString();
        
        playWindow.showPlayRander();
        PlayCloudRunnableEx playCloudRunnableEx = new PlayCloudRunnableEx(this, param.getAccessToken(), param.getDeviceID(), param.getChannelId(), param.getPsk(),
                param.getRecordRegionId(), param.getRecordType(), param.getOffsetTime(), param.getTimeout(), param.getPlayToken());
        RunnableRest.addTask(playCloudRunnableEx, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }

    /**
     * 播放监控视频
     *
     * @param accessToken 设备登录令牌，accessToken
     * @param deviceId    设备ID
     * @param psk         安全秘钥
     * @param channelId   通道ID
     * @param streamId    码流ID
     * @param utc         是否在获取设备信息时带上播放路径
     */
    public void playRtspReal(String accessToken, String deviceId, String psk, int channelId, int streamId, boolean utc)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("playRtspReal"));
        // Play type 1 sends later password or AH retries to PlayRealRunnableEx; the token is null,
        // so that retry uses a status request.
        videoParameter = new VideoPlayParameter().setPlayType(1)
                .setAccessToken(accessToken)
                .setDeviceId(deviceId)
                .setPsk(psk)
                .setChannelId(channelId)
                .setStreamId(streamId)
                .setOpt(utc)
                .setPlayToken(null);
        customContext = currentTimeString();

        playWindow.showPlayRander();
        // This overload runs PlayRealRunnable, which has no token, AH or skip-P2P handling.
        PlayRealRunnable playTaskRunnable = new PlayRealRunnable(this, accessToken, deviceId, psk, channelId, streamId, utc);
        RunnableRest.addTask(playTaskRunnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }

    /**
     * 播放监控视频
     *
     * @param param 监控视频播放所需参数
     */
    public void playRtspReal(LCOpenSDK_ParamReal param)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("playRtspReal_V3.10.0"));
        // ahReplay is reset so a new play requests the AH detail again; openAudio and the image
        // size are kept for retries.
        videoParameter = new VideoPlayParameter().setPlayType(1)
                .setAccessToken(param.getAccessToken())
                .setDeviceId(param.getDeviceID())
                .setPsk(param.getPsk())
                .setChannelId(param.getChannelId())
                .setStreamId(param.getBateMode())
                .setOpt(param.isOpt())
                .setPlayToken(param.getPlayToken())
                .setAhReplay(false)
                .setOpenAudio(param.isOpenAudio())
                .setImageSize(param.getImageSize());
        customContext = currentTimeString();

        playWindow.showPlayRander();
        // The first attempt never skips P2P.
        PlayRealRunnableEx playTaskRunnable = new PlayRealRunnableEx(this, param.getAccessToken(), param.getDeviceID(),
                param.getPsk(), param.getChannelId(), param.getBateMode(), param.isOpt(), false, param.getPlayToken(),
                param.isOpenAudio(), param.getImageSize());
        RunnableRest.addTask(playTaskRunnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }
    
    /**
     * 播放录像
     *
     * @param accessToken   设备登录令牌，accessToken
     * @param deviceId      设备ID
     * @param channelId     通道ID
     * @param psk           安全秘钥
     * @param recordId      录像ID
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param offsetTime    偏移时间
     * @param definitionMode 视频清晰度模式
     * @param isOpt         类型
     */
    public void playRtspPlayback(String accessToken, String deviceId, int channelId, String psk, String recordId,
                                 long startTime, long endTime, int offsetTime, int definitionMode, boolean isOpt)
    {
        Logger.e(TAG, " playRtspPlayback, startTime=" + startTime + ", endTime=" + endTime + ", offsetTime = " + offsetTime + ", deviceID = " + deviceId);
        InterfaceStatisticsData.getInstance().setCalls(new Call("playRtspPlayback"));
        // Play type 2 is stored even when the device turns out to be Easy4ip; PlayBackRunnable
        // then rewrites it to 3 before queuing the by-time task.
        videoParameter = new VideoPlayParameter().setPlayType(2)
                .setAccessToken(accessToken)
                .setDeviceId(deviceId)
                .setPsk(psk)
                .setChannelId(channelId)
                .setFileId(recordId)
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setOffsetTime(offsetTime)
                .setDefinitionMode(definitionMode)
                .setOpt(isOpt)
                .setPlayToken(null);
        customContext = currentTimeString();

        playWindow.showPlayRander();
        PlayBackRunnable playTaskRunnable = new PlayBackRunnable(this, accessToken, deviceId, channelId, psk, recordId, startTime, endTime, offsetTime, definitionMode, isOpt);
        RunnableRest.addTask(playTaskRunnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }

    /**
     * 播放录像
     *
     * @param param 录像播放所需参数
     */
    public void playRtspPlayback(LCOpenSDK_ParamDeviceRecord param)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("playRtspPlayback_V3.10.0"));
        // ahReplay starts false, so the first attempt may request the AH detail.
        videoParameter = new VideoPlayParameter().setPlayType(2)
                .setAccessToken(param.getAccessToken())
                .setDeviceId(param.getDeviceID())
                .setPsk(param.getPsk())
                .setChannelId(param.getChannelId())
                .setFileId(param.getFileId())
                .setStartTime(param.getStartTime())
                .setEndTime(param.getEndTime())
                .setOffsetTime(param.getOffsetTime())
                .setDefinitionMode(param.getDefinitionMode())
                .setOpt(param.isOpt())
                .setPlayToken(param.getPlayToken())
                .setAhReplay(false);
        customContext = currentTimeString();

        playWindow.showPlayRander();
        PlayBackRunnableEx playTaskRunnable = new PlayBackRunnableEx(this, param.getAccessToken(), param.getDeviceID(),
                param.getChannelId(), param.getPsk(), param.getFileId(), param.getStartTime(), param.getEndTime(),
                param.getOffsetTime(), param.getDefinitionMode(), param.isOpt(), param.getPlayToken());
        RunnableRest.addTask(playTaskRunnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }

    /**
     * 按录像文件播放录像
     *
     * @param accessToken 设备登录令牌，accessToken
     * @param deviceId    设备ID
     * @param psk         安全秘钥
     * @param channelId   通道ID
     * @param fileId      录像文件ID
     * @param offsetTime  播放起始位置
     * @param isOpt       类型
     * @param playToken   播放令牌
     */
    public void playRtspPlaybackByFileName(String accessToken, String deviceId, String psk, int channelId, String fileId, double offsetTime, boolean isOpt, String playToken)
    {
        // The offset is stored in startTime and offsetTime truncated toward zero (12.7 becomes
        // 12); the task itself receives the full double.
        videoParameter = new VideoPlayParameter().setPlayType(2)
                .setAccessToken(accessToken)
                .setDeviceId(deviceId)
                .setFileId(fileId)
                .setStartTime((long) offsetTime)
                .setPsk(psk)
                .setChannelId(channelId)
                .setOffsetTime((int) offsetTime)
                .setOpt(isOpt)
                .setPlayToken(playToken);
        customContext = currentTimeString();

        playWindow.showPlayRander();
        // isOpt becomes the task's utc path flag and P2P is not skipped.
        PlayBackByFileRunnable runnable = new PlayBackByFileRunnable(this, accessToken, deviceId, psk, channelId, fileId, offsetTime, isOpt, false, playToken);
        RunnableRest.addTask(runnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }

    /**
     * 按时间播放录像
     *
     * @param accessToken   设备登录令牌，accessToken
     * @param deviceId      设备ID
     * @param psk           安全秘钥
     * @param channelId     通道ID
     * @param sUtcTime      开始时间
     * @param eUtcTime      结束时间
     * @param definitionMode 码流模式ID
     * @param isOpt         类型
     * @param playToken     播放令牌
     */
    public void playRtspPlaybackByUtcTime(String accessToken, String deviceId, String psk, int channelId, long sUtcTime, long eUtcTime, int definitionMode, boolean isOpt, String playToken)
    {
        // Play type 3: rePlayByMts restarts by time, while handlePlayerResult takes no action for
        // this type.
        videoParameter = new VideoPlayParameter().setPlayType(3)
                .setAccessToken(accessToken)
                .setDeviceId(deviceId)
                .setPsk(psk)
                .setChannelId(channelId)
                .setStartTime(sUtcTime)
                .setEndTime(eUtcTime)
                .setDefinitionMode(definitionMode)
                .setOpt(isOpt)
                .setPlayToken(playToken);
        customContext = currentTimeString();

        playWindow.showPlayRander();
        PlayBackByTimeRunnable runnable = new PlayBackByTimeRunnable(this, accessToken, deviceId, psk, channelId, sUtcTime, eUtcTime, definitionMode, isOpt, false, playToken);
        RunnableRest.addTask(runnable, playWindow.getPlayerId() + "PlayWindow", 1, 0);
    }
    
    /**
     * Session tags are millisecond timestamps, so two calls within the same millisecond get the
     * same tag.
     */
    private String currentTimeString()
    {
        return String.valueOf(System.currentTimeMillis());
    }
    
    public int startRecord(String name, int filter, long fileSize)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("startRecord"));
        return playWindow.startRecord(name, filter, fileSize);
    }
    
    public int stopRecord()
    {
        return playWindow.stopRecord();
    }
    
    /**
     * A null name returns -1 without touching the PlayWindow.
     */
    public int snapShot(String name)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("snapShot"));
        if (name == null)
        {
            Logger.d(TAG, "filePath param is null!");
            return -1;
        }
        return playWindow.snapShot(name);
    }


    public int stopAudio()
    {
        return playWindow.stopAudio();
    }
    
    public int playAudio()
    {
        return playWindow.playAudio();
    }
    
    /**
     * Handles a player error according to the current play type. Types 1 and 2 check the device
     * password on a new thread and hand the outcome to MyHandler; cloud play (type 6) retries once
     * through PlayTCMCloudRunnableEx and passes a second error to eventListener; other types do
     * nothing here. ohterReason becomes the retry's pwdRetry flag.
     */
    protected void handlePlayerResult(String code, int type, boolean ohterReason)
    {
        Logger.d(TAG, "LCOpenSDK_PlayWindow onPlayerResult: code = " + code + ", resultSource = " + type);

        if (videoParameter.getPlayType() == 1 || videoParameter.getPlayType() == 2)
        {
            Logger.e(TAG, " onPlayerResultForKeyError::mVideoParameter.getPlayType() == VideoPlayParameter.RTSP_REAL");
            final int resultSource = type;
            final String[] errorCode ={""};
            Thread playerThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 校验设备密码，结果交给handler处理
                    errorCode[0] = LoginListener.getInstance().verifyDevicePassword(videoParameter.getAccessToken(),
                            videoParameter.getDeviceId(), videoParameter.getPsk());
                    // Example: a check result "0" with player code "11_2" gives "1", and with code
                    // "11" gives "0"; any other check result is passed on as it is.
                    String isModified = "0".equals(errorCode[0]) ? (code.contains("_") ? "1" : "0") : errorCode[0];

                    Bundle bundle = new Bundle();
                    bundle.putString("isModified", isModified);
                    bundle.putString("code", errorCode[0]);
                    bundle.putInt("resultSource", resultSource);
                    // The message comes from the handler, so it is delivered on the handler's
                    // thread.
                    Message message = handler.obtainMessage();
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, "openSDK_verifyDevicePassword");
            playerThread.start();
        }
        else if (videoParameter.getPlayType() == 6)
        {
            Logger.e(TAG, " onPlayerResultForKeyError::mVideoParameter.getPlayType() == VideoPlayParameter.CLOUD_PLAYBACK");
            // cloudReplay is set before the retry is queued, so an error from the retry goes to
            // the listener instead of queuing another retry.
            if (videoParameter.isCloudReplay())
            {
                Logger.d(TAG, "cloud replay again, callback out!!!");
                eventListener.onPlayerResult(0, code, type);
            }
            else
            {
                videoParameter.setCloudReplay(true);
                Logger.d(TAG, "cloud replay routing new[PlayCloudRunnableEx] when pwd error!");
                PlayTCMCloudRunnableEx playCloudRunnableEx = new PlayTCMCloudRunnableEx(this, videoParameter.getAccessToken(),
                        videoParameter.getDeviceId(), videoParameter.getChannelId(), videoParameter.getPsk(), videoParameter.getRecordId(),
                        videoParameter.getRecordType(), (int) videoParameter.getStartTime(), videoParameter.getTimeout(), videoParameter.getPlayToken(), ohterReason);
                RunnableRest.addTask(playCloudRunnableEx, playWindow.getPlayerId() + "PlayWindow", 1, 0);
            }
        }
    }
    
    /**
     * Marks seeking before queuing, so a success reported after the seek does not save the device
     * or cloud record as a new play.
     */
    public void seek(final long utcTime)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("seek"));
        seeking = true;
        RunnableRest.addTask(new RunnableRest()
        {
            @Override
            public void run(long timeCode)
            {
                playWindow.seek(utcTime);
            }
        }, playWindow.getPlayerId() + "PlayWindow", 3, 0);
    }
    
    /**
     * Same as seek but calls seekAsync on the PlayWindow.
     */
    public void seekAsync(final long utcTime)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("seekAsync"));
        seeking = true;
        RunnableRest.addTask(new RunnableRest()
        {
            @Override
            public void run(long timeCode)
            {
                playWindow.seekAsync(utcTime);
            }
        }, playWindow.getPlayerId() + "PlayWindow", 3, 0);
    }
    
    /**
     * Marks resuming, which reportPlaySuccess treats like seeking, and queues the resume.
     */
    public void resume()
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("resume"));
        resuming = true;
        RunnableRest.addTask(new RunnableRest()
        {
            @Override
            public void run(long timeCode)
            {
                playWindow.resume();
            }
        }, playWindow.getPlayerId() + "PlayWindow", 4, 0);
    }


    public void resumeAsync()
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("resumeAsync"));
        resuming = true;
        RunnableRest.addTask(new RunnableRest()
        {
            @Override
            public void run(long timeCode)
            {
                playWindow.resumeAsync();
            }
        }, playWindow.getPlayerId() + "PlayWindow", 4, 0);
    }

    public void setTcm(boolean value)
    {
        tcm = value;
    }
    
    public boolean isTcm()
    {
        return tcm;
    }


    /**
     * Queues a WindowVisibilityRunnable with false; pauseAsync passes true.
     */
    public void pause()
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("pause"));
        RunnableRest.addTask(new WindowVisibilityRunnable(playWindow, false), playWindow.getPlayerId() + "PlayWindow", 5, 0);
    }


    public void pauseAsync()
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("pauseAsync"));
        RunnableRest.addTask(new WindowVisibilityRunnable(playWindow, true), playWindow.getPlayerId() + "PlayWindow", 5, 0);
    }


    /**
     * Stops live view: replaces the session tag, drops the login observer and queues a
     * WindowUpdateRunnable; when not asynchronous the renderer is hidden at once on the calling
     * thread while the stop itself waits in the queue.
     */
    public void stopRtspReal(boolean isAsyn)
    {
        customContext = currentTimeString();
        if (loginObserver != null)
        {
            LoginListener.getInstance().removeObserver(loginObserver);
            loginObserver = null;
        }
        
        RunnableRest.addTask(new WindowUpdateRunnable(playWindow, isAsyn), playWindow.getPlayerId() + "PlayWindow", 2, 0);
        
        if (!isAsyn)
        {
            playWindow.hidePlayRander();
        }
    }
    
    /**
     * Cloud stop; same steps as stopRtspReal except that the login observer is kept.
     */
    public void stopCloud(boolean isAsyn)
    {
        customContext = currentTimeString();
        
        RunnableRest.addTask(new WindowUpdateRunnable(playWindow, isAsyn), playWindow.getPlayerId() + "PlayWindow", 2, 0);
        
        if (!isAsyn)
        {
            playWindow.hidePlayRander();
        }
    }


    /**
     * Same steps as stopRtspReal for device playback.
     */
    public void stopRtspPlayback(boolean isAsyn)
    {
        customContext = currentTimeString();

        if (loginObserver != null)
        {
            LoginListener.getInstance().removeObserver(loginObserver);
            loginObserver = null;
        }

        RunnableRest.addTask(new WindowUpdateRunnable(playWindow, isAsyn), playWindow.getPlayerId() + "PlayWindow", 2, 0);

        if (!isAsyn)
        {
            playWindow.hidePlayRander();
        }
    }

    /**
     * Stops file play directly rather than through the queue; the asynchronous form leaves the
     * renderer shown.
     */
    public void stopFilePlay(boolean isAsyn)
    {
        if (isAsyn)
        {
            playWindow.stopAsync(isAsyn);
        }
        else
        {
            playWindow.stop();
            playWindow.hidePlayRander();
        }
    }

    /**
     * Queues the final WindowStopRunnable, then stamps the end of interface statistics and saves
     * them when any call was recorded.
     */
    public void uninitPlayWindow()
    {
        RunnableRest.addTask(new WindowStopRunnable(playWindow), playWindow.getPlayerId() + "PlayWindow", 0, 0);
        
        InterfaceStatisticsData.getInstance().setEndTime(String.valueOf(System.currentTimeMillis()));
        if (!InterfaceStatisticsData.getInstance().getMap().isEmpty())
        {
            RunnableRest.ReportDataList.getInstance().saveData(InterfaceStatisticsData.getInstance());
        }
    }
    
    public PlayWindow getPlayWindow()
    {
        return playWindow;
    }
    
    public VideoPlayParameter getVideoParameter()
    {
        return videoParameter;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public LoginListener.ILoginObserver getLoginObserver()
    {
        return loginObserver;
    }
    
    public LCOpenSDK_EventListener getWindowListener()
    {
        return eventListener;
    }
    
    /**
     * Must follow initPlayWindow: the adapter receives a proxy that holds both this window and the
     * listener.
     */
    public void setWindowListener(LCOpenSDK_EventListener eventListener)
    {
        this.eventListener = eventListener;
        this.playerListener.setEventListener(new LCOpenSDK_EventListenerProxy(this, eventListener));
    }
    
    public void setLoginObserver(LoginListener.ILoginObserver loginObserver)
    {
        this.loginObserver = loginObserver;
    }
    
    public String getCustomContext()
    {
        return customContext;
    }
    
    /*------------------------------------------------  功能配置模块  -----------------------------------------------*/
    
    public void openTouchListener()
    {
        // The gesture listener gets the eventListener present now; a later setWindowListener does
        // not reach it.
        playWindow.setGestureListener(new GestureListener(eventListener, getIndex()));
    }
    
    public void setPlaySpeed(int speed)
    {
        InterfaceStatisticsData.getInstance().setCalls(new Call("setPlaySpeed"));
        if (null != playWindow)
        {
            playWindow.setPlaySpeed(speed);
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }

    
    /**
     * 获取当前的缩放比例
     */
    public float getScale()
    {
        return playWindow.getScale();
    }

    /**
     * Values outside -1 to 4 return false without storing; an accepted value is stored before the
     * PlayWindow applies it, so enhanceMode changes even when the PlayWindow returns false.
     */
    public boolean setSEnhanceMode(int enhancemode)
    {
        if (null != playWindow)
        {
            if ((enhancemode >= -1) && (enhancemode <= 4))
            {
                enhanceMode = enhancemode;
                return playWindow.setSEnhanceMode(enhanceMode);
            }
            return false;
        }
        else
        {
            Logger.e(TAG, "PlayManager is null!");
            return false;
        }
    }

    public void showPlayRander()
    {
        if (null != playWindow)
        {
            playWindow.showPlayRander();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }

    public void hidePlayRander()
    {
        if (null != playWindow)
        {
            playWindow.hidePlayRander();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }

    public void releaseSubView()
    {
        playWindow.releaseSubView();
    }

    public void doEZoomBegin()
    {
        if (null != playWindow)
        {
            playWindow.doEZoomBegin();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }

    public void doEZooming(float scale)
    {
        if (null != playWindow)
        {
            playWindow.doEZooming(scale);
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }

    public void doEZoomEnd()
    {
        if (null != playWindow)
        {
            playWindow.doEZoomEnd();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }

    public boolean doTranslateBegin()
    {
        if (null != playWindow)
        {
            return playWindow.doTranslateBegin();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
            return false;
        }
    }

    public void doTranslating(float deltaX, float deltaY)
    {
        if (null != playWindow)
        {
            playWindow.doTranslating(deltaX, deltaY);
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
        }
    }

    public boolean doTranslateEnd()
    {
        if (null != playWindow)
        {
            return playWindow.doTranslateEnd();
        }
        else
        {
            Logger.e(TAG, "PlayWindow \u5bf9\u8c61\u4e3anull");
            return false;
        }
    }

    /**
     * Replay check for platforms 0 and 1: false for cloud play, when no parameters exist, and for
     * code "4". Example: platform 1 with code "99" gives true. code is compared with equals
     * against the String "4", so a code of another type never equals it.
     */
    public boolean isReplayWithEasy4ip(Object code)
    {
        if (null != videoParameter && videoParameter.getPlayType() == 6)
        {
            return false;
        }
        return videoParameter != null && (videoParameter.getPlatform() == 0 || videoParameter.getPlatform() == 1) && !code.equals("4");
    }

    /**
     * Replay check for platforms 2, 3 and 4: true only for codes "3" and "99"; unlike the check
     * above it does not exclude cloud play.
     */
    public boolean isReplayWithLorreno(Object code)
    {
        return videoParameter != null && (videoParameter.getPlatform() == 2 || videoParameter.getPlatform() == 3 || videoParameter.getPlatform() == 4) && (code.equals("3") || code.equals("99"));
    }

    public boolean hasGetP2pPortSuccess()
    {
        return hasGetP2pPortSuccess;
    }

    public void setHasGetP2PPortSuccess(boolean hasGetP2pPortSuccess)
    {
        this.hasGetP2pPortSuccess = hasGetP2pPortSuccess;
    }
}

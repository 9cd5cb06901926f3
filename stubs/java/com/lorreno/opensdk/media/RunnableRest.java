package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.lorreno.opensdk.api.client.ApiClientConfig;
import com.lorreno.opensdk.api.client.ServerParam;
import com.lorreno.opensdk.data.DBHelper;
import com.lorreno.opensdk.data.SdkInfo;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the vendor SDK's task base and its cloud look-ups (device status, play addresses,
 * cloud-record domains, P2P ports), which the vendor's cloud and native P2P library answer and
 * which can't be had here. Tasks run in order on one thread per queue key; queuing a play or stop
 * task (types 0-2) makes the tasks queued before it under that key stale, so they stop at their
 * next getBreakPoint. The stand-in cloud knows the token the SDK was started with
 * (LCOpenSDK_Api.initOpenApi) and serves any device under it as online and unencrypted, with
 * addresses built from the device id, channel and stream; a record report is kept in DBHelper.
 */
public abstract class RunnableRest {

    private static final Map<String, ExecutorService> queues = new HashMap<>();

    private static final Map<String, Long> newestTimeCodes = new HashMap<>();

    private static long timeCode;

    private String queueKey;

    public String mErrorCode = "0";

    public abstract void run(long timeCode);

    public static synchronized void addTask(final RunnableRest task, String queueKey, int type, int priority) {
        task.queueKey = queueKey;
        final long code = ++timeCode;
        if (type <= 2) {
            newestTimeCodes.put(queueKey, code);
        }
        ExecutorService queue = queues.get(queueKey);
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "openSDK_task");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            queues.put(queueKey, queue);
        }
        queue.execute(new Runnable() {
            @Override
            public void run() {
                task.run(code);
            }
        });
    }

    /** True when a newer play or stop task was queued under this task's key after this one. */
    public boolean getBreakPoint(long timeCode) {
        synchronized (RunnableRest.class) {
            Long newest = newestTimeCodes.get(queueKey);
            return newest != null && newest > timeCode;
        }
    }

    private boolean knowsToken(String token) {
        mErrorCode = !TextUtils.isEmpty(token) && token.equals(SdkInfo.getInstance().getToken()) ? "0" : "-1";
        return "0".equals(mErrorCode);
    }

    private String deviceAddress(String token, String deviceId, String path) {
        return knowsToken(token) && !TextUtils.isEmpty(deviceId) ? "rtsp://" + deviceId + path : null;
    }

    public Device getDeviceStatus(String token, String deviceId, String playPath) {
        Device device = new Device();
        if (knowsToken(token) && TextUtils.isEmpty(deviceId)) {
            mErrorCode = "-1";
        }
        return device;
    }

    public int getEncrtptDetail(String token, String deviceId, String channelId) {
        return knowsToken(token) ? 0 : -1;
    }

    public String getPlayAddress(String playPath, String token, String deviceId, boolean ah, String streamType, int imageSize) {
        return deviceAddress(token, deviceId, playPath);
    }

    public String getP2PPlayAddress(String token, String deviceId, int channelId, int encryptMode, int streamId, int protoType,
                                    Device device, String streamType, int imageSize) {
        return deviceAddress(token, deviceId, "/real/" + channelId + "/" + streamId);
    }

    public String getP2PPlayAddress(String token, String deviceId, int encryptMode, String recordId, int protoType, Device device) {
        return deviceAddress(token, deviceId, "/playback/" + recordId);
    }

    public String getP2PPlayAddress(String token, String deviceId, int channelId, boolean encrypt, boolean ah, int streamId,
                                    String startTime, String endTime, int protoType, Device device) {
        return deviceAddress(token, deviceId, "/playback/" + channelId + "/" + startTime + "-" + endTime);
    }

    public String getEasy4ipP2PPlayAddress(String token, String deviceId, int channelId, int streamId, Device device) {
        return deviceAddress(token, deviceId, "/real/" + channelId + "/" + streamId);
    }

    public String getEasy4ipP2PPlayAddress(String token, String deviceId, int channelId, String startTime, String endTime, Device device) {
        return deviceAddress(token, deviceId, "/playback/" + channelId + "/" + startTime + "-" + endTime);
    }

    public String getRtspUrl(Device.StreamInfo streamInfo, String token, String deviceId, ServerParam serverParam, String streamType, int imageSize) {
        if (serverParam == null || !knowsToken(token)) {
            mErrorCode = "-1";
            return null;
        }
        return "rtsp://" + serverParam.getHost() + ":" + serverParam.getPort() + "/" + streamInfo.requestType + "/"
                + streamInfo.channelId + "/" + streamInfo.streamId;
    }

    /** The P2P login of the vendor's NetSDK can't be had: no play id. */
    public long getNetsdk(String token, String deviceId, int channelId) {
        return 0;
    }

    public String getCloudRecordDomain(String token) {
        return knowsToken(token) ? "http://" + ApiClientConfig.getHost() : null;
    }

    public String getCloudRecordEncryptDomain(String token) {
        return knowsToken(token) ? "https://" + ApiClientConfig.getHost() : null;
    }

    public String getCloudPlayAddress(String token, String deviceId, int channelId, String recordId, int recordType) {
        return knowsToken(token) ? getCloudRecordDomain(token) + "/cloud/" + deviceId + "/" + channelId + "/" + recordId + ".m3u8" : null;
    }

    /** The stand-in cloud's devices are unencrypted, so any key opens them: "0" under a known token. */
    static String verifyDevicePassword(String token, String deviceId, String psk) {
        RunnableRest lookup = new RunnableRest() {
            @Override
            public void run(long timeCode) {
            }
        };
        lookup.getDeviceStatus(token, deviceId, "");
        return lookup.mErrorCode;
    }

    /** Keeps each play, configuration and statistics record as one row of the SDK's log cache. */
    public static class ReportDataList {

        private static final ReportDataList instance = new ReportDataList();

        public static ReportDataList getInstance() {
            return instance;
        }

        public void saveData(Object record) {
            DBHelper.getInstance().saveDataToDB(new JSONArray().put(record.toString()).toString());
        }
    }
}

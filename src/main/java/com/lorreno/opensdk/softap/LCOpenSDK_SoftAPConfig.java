/*
 * Runs a device's SoftAP Wi-Fi configuration on a new background thread. The integer result
 * reaches the caller's Handler as a message whose what is MSG_WHAT and whose arg1 is the result.
 * Each start records a call for interface statistics and resets the shared ConfigData record with
 * begin time, mode, device id and client details. After the result it fills in end time, result
 * code and elapsed time, then saves the record through the report data list. The static cancelled
 * flag suppresses both the message and the report, and both also depend on a non-null handler.
 */
package com.lorreno.opensdk.softap;

import android.os.Handler;
import android.os.Message;

import com.lorreno.common.log.Logger;
import com.lorreno.common.softap.SoftAPConfig;
import com.lorreno.opensdk.data.Call;
import com.lorreno.opensdk.data.ClientInfo;
import com.lorreno.opensdk.data.ConfigData;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.media.RunnableRest;

public class LCOpenSDK_SoftAPConfig {
    private static final String TAG = "LCOpenSDK_SoftAPConfig";
    /**
     * Receivers match on this what value; arg1 carries the configuration result.
     */
    public static final int MSG_WHAT = Integer.MAX_VALUE;
    /**
     * Shared by all calls. cancel() suppresses the result of any configuration still running; a
     * new start clears it.
     */
    static boolean cancelled = false;


    private LCOpenSDK_SoftAPConfig() {
    }

    public static void cancel() {
        cancelled = true;
    }

    /**
     * 热点配置
     *
     * @param netName  SSID
     * @param netPwd   SSID密码
     * @param deviceId 要配置的设备id
     * @param devPwd   设备密码
     * @param isSC     isSC 标志
     * @param handler  结果回调
     * @param timeout  超时时间
     */
    public static void startSoftAPConfig(final String netName, final String netPwd,
                                         final String deviceId, final String devPwd, final boolean isSC,
                                         final Handler handler, final int timeout) {
        // Clearing here means an earlier cancel does not affect this run, while a cancel issued
        // during the run suppresses its result.
        cancelled = false;
        Call call = new Call("softAPConfig");

        InterfaceStatisticsData.getInstance().setCalls(call);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigData.getInstance().resetConfigData().setBeginTime(String.valueOf(System.currentTimeMillis()))
                        .setConfigMode("SoftAP").setDid(deviceId).setClientNetwork(ClientInfo.getInstance().getClientNetwork()).setMobileVersion(ClientInfo.getInstance().getMobileVersion());

                // 密码不写入日志
                Logger.d(TAG, "startSoftAPConfig: wifiName=" + netName + ", wifiPwd="
                        + "******" + ", deviceId=" + deviceId + ", devicePwd=" + "******" + ", isSC=" + isSC
                        + ", timeout=" + timeout);
                // Blocks this worker thread until configuration returns, with timeout passed
                // through unchanged; 0 is treated as success below.
                int result = SoftAPConfig.startSoftAPConfig(netName,
                        netPwd, deviceId, devPwd, isSC, timeout);

                if (!cancelled) {
                    // Without a handler, neither the message nor the statistics report is
                    // produced.
                    if (handler != null) {
                        final Message msg = handler.obtainMessage(MSG_WHAT);
                        msg.arg1 = result;
                        msg.sendToTarget();

                        // code is "Success" for result 0 and the number as text otherwise, so -1
                        // becomes "-1".
                        String code = "Success";
                        if (result != 0) {
                            code = String.valueOf(result);
                        }
                        ConfigData.getInstance().setEndTime(String.valueOf(System.currentTimeMillis()))
                                .setCode(code);

                        // Elapsed milliseconds come from the two stored timestamps; a begin of
                        // 1000 and an end of 4500 give 3500.
                        long consum = Long.parseLong(ConfigData.getInstance().getEndTime())
                                - Long.parseLong(ConfigData.getInstance().getBeginTime());

                        ConfigData.getInstance().setConsume(String.valueOf(consum));
                        RunnableRest.ReportDataList.getInstance().saveData(ConfigData.getInstance());
                    }
                }
            }
        }, "openSDK_startSoftAPConfig").start();
    }
}

/*
 * A singleton that reads the phone's facts on demand through the context in ClientContext, so
 * before the SDK is started it answers "NONE" and reports nothing. shouldReportEnvironment gates a
 * one-time report: the first call that finds a context sets a flag and fills UserEnvironmentData
 * with the package name, version, phone version and time in milliseconds, then returns true. Later
 * calls return false. Because the method is synchronized, only one thread can ever get true.
 */
package com.lorreno.opensdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorreno.opensdk.api.client.ClientContext;

/**
 * The phone the SDK runs on, as the play reports record it: its network ("WIFI", "MOBILE", ...,
 * "NONE") and Android version.
 */
public class EnvironmentInfo {

    private static final EnvironmentInfo instance = new EnvironmentInfo();

    private boolean environmentReported;

    public static EnvironmentInfo getInstance() {
        return instance;
    }

    public String getNetworkType() {
        Context context = ClientContext.getContext();
        if (context == null) {
            return "NONE";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Gives the type name of the active network, e.g. "WIFI", only while it is connected.
        return network == null || !network.isConnected() ? "NONE" : network.getTypeName();
    }

    public String getMobileVersion() {
        return "Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
    }

    /**
     * True once per run, with UserEnvironmentData filled: the user environment is reported once.
     */
    public synchronized boolean shouldReportEnvironment() {
        Context context = ClientContext.getContext();
        if (environmentReported || context == null) {
            return false;
        }
        // The flag is set before the package lookup, so a failed lookup still counts as reported
        // and the version is sent empty.
        environmentReported = true;
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserEnvironmentData.getInstance().setAppName(context.getPackageName()).setAppVersion(version)
                .setMobileVersion(getMobileVersion()).setTime(String.valueOf(System.currentTimeMillis()));
        return true;
    }
}

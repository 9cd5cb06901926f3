package com.calrezo.SmartFire.utils

import android.webkit.WebView

import com.baidu.location.LocationClient
import com.calrezo.SmartFire.MyApplication

/**
 * 定位工具类，用于管理定位
 */
object LocationUtils {
    /**
     * 百度定位客户端
     */
    private var mLocationClient: LocationClient? = null

    /**
     * 初始化定位服务
     */
    fun initLocationClient() {
        mLocationClient = LocationClient(MyApplication.myApplication)
    }

    /**
     * 开启定位协助
     *
     * @param webView
     */
    fun enableAssistantLocation(webView: WebView) {
        // Does nothing until initLocationClient has run.
        if (mLocationClient == null) return
        mLocationClient!!.start()
        mLocationClient!!.enableAssistantLocation(webView)
    }

    /**
     * 关闭定位协助
     */
    fun disableAssistantLocation() {
        if (mLocationClient == null) return
        // The client stops with the WebView assistance; enableAssistantLocation starts it again.
        mLocationClient!!.disableAssistantLocation()
        mLocationClient!!.stop()
    }
}

/*
 * Collects request parameters in a string-keyed map and renders them as JSON, either as a string
 * or as a UTF-8 request body entity.
 */
package com.calrezo.SmartFire.http

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.utils.UsefullUtils

import java.io.UnsupportedEncodingException

import org.apache.http.HttpEntity
import org.apache.http.entity.StringEntity

/**
 * http请求参数
 */

class RequestParams {

    internal var map: HashMap<String, Any> = HashMap()

    val stringData: String
        get() = UsefullUtils.getJsonObject(map).toString()

    /**
     * json当做body提交
     * @return json
     */
    fun getJsonEntity(): HttpEntity? {
        val jsonObject = UsefullUtils.getJsonObject(map)
        // Any exception is logged and yields null, so callers must handle a missing entity.
        try {
            return StringEntity(jsonObject.toString(), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            MyApplication.logger.e(e)
        } catch (e: Exception) {
            MyApplication.logger.e(e)

        }
        return null
    }

    fun put(key: String, value: Any) {
        // A repeated key replaces the earlier value.
        map.put(key, value)
    }
}

/*
 * Describes the query for one channel of a bound device. Callers fill RequestData, build turns it
 * into JSON and passes it to buildApi under the name "pass", and the Response from createResponse
 * parses the reply into ResponseData. The specific operation name travels in the constant method
 * field of the request data rather than in the name given to buildApi.
 */
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 单个通道信息查询
 */
public class BindDeviceChannelInfo extends BaseRequest {
    public RequestData data = new RequestData();

    @Override
    public boolean build(int id) {
        return buildApi("pass", JsonUtil.toJson(data), id, "F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

    public static class Response extends BaseResponse {
        /**
         * Null until parseData has run.
         */
        public ResponseData data;

        @Override
        public void parseData(JSONObject jsonData) {
            data = JsonUtil.fromJson(jsonData, ResponseData.class);
        }
    }

    public static class ResponseData {
        /**
         * CS状态
         */
        public String csStatus = "";
        /**
         * 通道id
         */
        public int channelId;
        /**
         * 设备id
         */
        public String deviceId = "";
        /**
         * 分享
         */
        public String shareFunctions = "";
        /**
         * 通道名称
         */
        public String channelName = "";
        /**
         * 通道图片
         */
        public String channelPicUrl = "";
        /**
         * 是否在线
         */
        public String channelOnline = "";
        /**
         * 设备告警状态
         */
        public int alarmStatus;
        /**
         * 分享状态
         */
        public String shareStatus = "";

    }

    public static class RequestData {
        /**
         * Final, so every request of this class carries the same method value; callers set only
         * deviceId, token and channelId. channelId is a string here, although the response reports
         * it as an int.
         */
        public final String method = "bindDeviceChannelInfo";
        /**
         * 设备id
         */
        public String deviceId = "";
        /**
         * 会话
         */
        public String token = "";
        /**
         * 通道id
         */
        public String channelId = "";
    }
}

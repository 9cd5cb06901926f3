/*
 * Checks a device password through the "verifyPasswordInner" API request. The public requestData
 * fields are serialized to JSON when build runs. The reply is parsed into a Response whose data
 * object holds a single int field.
 */
package com.lorreno.opensdk.media;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 验证密码
 */
class VerifyPasswordInner extends BaseRequest {
    public static class RequestData {
        /**
         * 要验证的设备密码
         */
        public String password = "";

        /**
         * token
         */
        public String token = "";

        /**
         * 设备id
         */
        public String deviceId = "";
    }

    public RequestData requestData = new RequestData();

    @Override
    public boolean build(int timeout) {
        // Set requestData's fields before calling build, because they are serialized only here;
        // timeout and the literal "F" are passed unchanged to buildApi.
        return buildApi("verifyPasswordInner", JsonUtil.toJson(requestData), timeout, "F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {
        public int _nouse;
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject source) {
            data = JsonUtil.fromJson(source, ResponseData.class);
        }
    }
}

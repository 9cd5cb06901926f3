/*
 * Describes the play-token-key call under the API name "getPlayTokenkey". build serializes the
 * token-carrying data to JSON for buildApi, and createResponse supplies a Response whose parseData
 * fills ResponseData with the returned key.
 */
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 获取token密钥
 */
public class GetPlayTokenkey extends BaseRequest {
    public RequestData data = new RequestData();

    @Override
    public boolean build(int id) {
        return buildApi("getPlayTokenkey", JsonUtil.toJson(data), id, "F");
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
         * token密钥
         */
        public String playTokenKey = "";

    }

    public static class RequestData {

        /**
         * 会话
         */
        public String token = "";

    }
}

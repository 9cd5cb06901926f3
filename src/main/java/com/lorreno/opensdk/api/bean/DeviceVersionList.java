/*
 * Describes the device upgrade-details query. Callers set deviceIds and token in RequestData,
 * build converts it to JSON for buildApi under the name "pass", and the Response from
 * createResponse maps the reply onto ResponseData. That result holds a list of per-device entries,
 * each with its current version, an upgrade flag and a nested UpgradeInfo for the target package.
 */
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备升级详情
 */
public class DeviceVersionList extends BaseRequest {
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

    /**
     * The list starts empty and count is a separate field, so nothing here ties count to the size
     * of the list.
     */
    public static class ResponseData {
        /**
         * 设备升级列表
         */
        public List<DeviceVersionListElement> deviceVersionList = new ArrayList<DeviceVersionListElement>();
        /**
         * 设备升级列表个数
         */
        public int count;

        /**
         * upgradeInfo starts as a non-null empty object, and canBeUpgrade defaults to false.
         */
        public static class DeviceVersionListElement {
            /**
             * 升级信息
             */
            public UpgradeInfo upgradeInfo = new UpgradeInfo();
            /**
             * 是否可升级
             */
            public boolean canBeUpgrade;
            /**
             * 设备版本
             */
            public String version = "";
            /**
             * 设备id
             */
            public String deviceId = "";

            public static class UpgradeInfo {
                /**
                 * 升级信息包地址
                 */
                public String packageUrl = "";
                /**
                 * 升级描述
                 */
                public String description = "";
                /**
                 * 升级版本
                 */
                public String version = "";

            }

        }

    }

    public static class RequestData {
        /**
         * Fixed operation name for this request; the name passed to buildApi is the generic
         * "pass".
         */
        public final String method = "deviceVersionList";
        /**
         * 设备id列表
         */
        public String deviceIds = "";
        /**
         * 会话
         */
        public String token = "";

    }
}

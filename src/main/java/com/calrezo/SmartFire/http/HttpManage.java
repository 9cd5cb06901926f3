/*
 * A client for the app's server API, used through one shared instance. Each public request method
 * builds a key/value body with params(), which drops null values. It then hands the body to
 * post(), which adds the access token when asked and sends it to host plus a fixed path. Replies
 * come back on the main thread through ResponseHandler, which gives 2xx bodies to onSuccess and
 * everything else to onError as an Error. Uploads take a separate, blocking route through upload()
 * and return the file address directly. onGetUserInfo also copies the returned profile fields into
 * MyApplication before calling back.
 */
package com.calrezo.SmartFire.http;

import android.content.Context;
import android.os.Looper;

import com.calrezo.SmartFire.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/**
 * 服务器接口：每个请求都是 POST JSON，除登录和找回密码外都带 Authorization 头
 */
public class HttpManage {

    /**
     * The single instance is created eagerly, and getHttpManage returns this same object, so every
     * request shares one AsyncHttpClient.
     */
    public static final HttpManage httpManage = new HttpManage();

    /**
     * API 地址（含协议），由 MyApplication 按服务器设置
     */
    public static String host = "";

    public static final String companyId = "1";

    /**
     * Every post() call uses this client, but upload() builds its own SyncHttpClient, so settings
     * made here do not reach uploads.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static HttpManage getHttpManage() {
        return httpManage;
    }

    /**
     * Receives the outcome of a request. Through ResponseHandler, onSuccess gets the HTTP status
     * and the body decoded as UTF-8, and onError gets the reply headers plus an Error. Codes
     * inside the body are not checked at this level.
     */
    public abstract static class ResultCallback<T> {
        public abstract void onError(Header[] headers, Error error);

        public abstract void onSuccess(int code, T response);
    }

    /**
     * The failure passed to onError. code is the HTTP status, or -1 when the status was 0. msg is
     * the reply body when there was one, otherwise the exception message, which can be null.
     */
    public static class Error {
        private final int code;
        private final String msg;

        public Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 把应答交给回调（主线程）：2xx 的应答体给 onSuccess，其余给 onError
     */
    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private final ResultCallback<String> callback;

        ResponseHandler(ResultCallback<String> callback) {
            // Binding to the main looper makes the library deliver onSuccess and onFailure on the
            // UI thread, whichever thread issued the request.
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A 2xx reply with no body reaches the callback as an empty string, never as null.
            callback.onSuccess(statusCode, responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Body text, when present, replaces the exception message. For example, a 401 with
            // body {"code":401} gives Error(401, "{\"code\":401}"), while a failure with status 0
            // and no body gives Error(-1, exception message).
            String msg = error == null ? null : error.getMessage();
            if (responseBody != null) {
                msg = new String(responseBody, StandardCharsets.UTF_8);
            }
            callback.onError(headers, new Error(statusCode == 0 ? -1 : statusCode, msg));
        }
    }

    /**
     * Sends params as a JSON body to host + path and returns at once; the reply arrives later
     * through ResponseHandler. With auth true, the Authorization header carries the token read
     * from MyApplication at call time, so a token replaced later is used by every later request.
     * With auth false, no header is sent.
     */
    private void post(Context context, String path, RequestParams params, boolean auth, ResultCallback<String> callback) {
        Header[] headers = auth
                ? new Header[]{new BasicHeader("Authorization", MyApplication.getMyApplication().getAccess_token())}
                : new Header[0];
        client.post(context, host + path, headers, params.getJsonEntity(), "application/json", new ResponseHandler(callback));
    }

    /**
     * Builds request params from alternating key and value arguments, skipping any pair whose
     * value is null so that optional fields stay out of the body. For example, params("status",
     * null, "offset", 0) puts only offset. Keys must be Strings and the argument count even;
     * otherwise the cast or keyValues[i + 1] throws.
     */
    private static RequestParams params(Object... keyValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * 同步上传文件（在工作线程调用），返回文件地址，失败返回 null
     */
    private String upload(String path, File file) {
        // A one-element array lets the anonymous handler hand the address back. SyncHttpClient
        // runs the handler on this thread before post() returns, so url[0] is settled when it is
        // read at the end.
        final String[] url = {null};
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        try {
            // A file that does not exist throws here, and the method returns null before any
            // request is made.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            MyApplication.logger.e(e);
            return null;
        }
        // A new blocking client is made for each upload, with the token set as its default header.
        // The file goes in a multipart form body under the key "file".
        SyncHttpClient syncClient = new SyncHttpClient();
        syncClient.addHeader("Authorization", MyApplication.getMyApplication().getAccess_token());
        syncClient.post(host + path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                    // A body without a code field counts as success. The address must sit at
                    // data.url. A missing field, a non-JSON body or a null body throws and is
                    // logged, which leaves url[0] null.
                    if (json.optInt("code", 200) == 200) {
                        url[0] = json.getJSONObject("data").getString("url");
                    }
                } catch (Exception e) {
                    MyApplication.logger.e(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A non-2xx reply or network failure is only logged, and the result stays null.
                MyApplication.logger.e("upload fail code:" + statusCode);
            }
        });
        return url[0];
    }

    /**
     * Sent without an Authorization header, as are onEmailFindPassword, onGetSmsCode and
     * onResetPhonePassword; every other request passes auth true.
     */
    public void doLogin(Context context, String account, String password, ResultCallback<String> callback) {
        post(context, "/api/user/login", params("account", account, "password", password), false, callback);
    }

    public void onRefresh(Context context, ResultCallback<String> callback) {
        // Sends an empty parameter set, with only the current token in the header.
        post(context, "/api/user/refreshToken", params(), true, callback);
    }

    /**
     * 获取用户信息并保存到 MyApplication，有回调时再把应答交给回调
     */
    public void onGetUserInfo(final ResultCallback<String> callback) {
        // The application is used as context, so this call needs no Activity. The wrapping
        // callback below handles the reply first and then forwards it to callback when that is
        // non-null.
        final MyApplication app = MyApplication.getMyApplication();
        post(app, "/api/user/info", params(), true, new ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, Error error) {
                MyApplication.logger.e("get user info fail code:" + error.getCode() + "\tmessage:" + error.getMsg());
                if (callback != null) {
                    callback.onError(headers, error);
                }
            }

            @Override
            public void onSuccess(int code, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code counts as success. Each field below falls back to the value
                    // already stored, so a key absent from data leaves that setting unchanged. For
                    // example, data {"name":"A"} updates only the nickname.
                    if (json.optInt("code", 200) == 200 && json.has("data")) {
                        JSONObject data = json.getJSONObject("data");
                        app.setUserNickname(data.optString("name", app.getUserNickname()));
                        app.setEmail(data.optString("mailbox", app.getEmail()));
                        app.setPhoneNum(data.optString("mobilePhone", app.getPhoneNum()));
                        app.setCustomersUserAttribute(data.optString("customersUserAttribute", app.getCustomersUserAttribute()));
                        // optInt also falls back to the stored value when the field is present but
                        // not numeric.
                        app.setRole(data.optInt("role", app.getRole()));
                        app.setTimezone(data.optString("timezone", app.getTimezone()));
                        app.setPushPhoneStatus(data.optInt("pushPhoneStatus", app.getPushPhoneStatus()));
                        app.setPushPhoneNumber(data.optInt("pushPhoneNumber", app.getPushPhoneNumber()));
                        app.setPushSmsStatus(data.optInt("pushSmsStatus", app.getPushSmsStatus()));
                        app.setPushSmsNumber(data.optInt("pushSmsNumber", app.getPushSmsNumber()));
                        app.setPushMailboxStatus(data.optInt("pushMailboxStatus", app.getPushMailboxStatus()));
                        app.setPushMailboxNumber(data.optInt("pushMailboxNumber", app.getPushMailboxNumber()));
                        JSONObject custom = data.optJSONObject("customerManagementCustom");
                        if (custom != null) {
                            app.setNickName(custom.optString("nickName", app.getNickName()));
                        }
                    }
                } catch (Exception e) {
                    MyApplication.logger.e(e);
                }
                // The caller receives the raw response even when code is not 200 or parsing
                // failed, so it must check the body itself.
                if (callback != null) {
                    callback.onSuccess(code, response);
                }
            }
        });
    }

    /**
     * 获取乐橙token（应答体就是token）
     */
    public void lorrenoTokenGet(Context context) {
        // No caller callback is taken here: LorrenoTokenCallback stores the reply body and then
        // signals MyApplication's handler.
        post(context, "/api/lechange/token", params(), true, new LorrenoTokenCallback());
    }

    public void onRegisterTpush() {
        MyApplication app = MyApplication.getMyApplication();
        // If the stored push token is null, params() drops it and the request goes out without
        // pushToken.
        post(app, "/api/push/register", params("pushToken", app.getTPushToken()), true, new RegisterTpushCallback());
    }

    public void unRegisterTpush() {
        post(MyApplication.getMyApplication(), "/api/push/unregister", params(), true, new UnregisterTpushCallback());
    }

    public void onDeviceMute(Context context, String deviceId, String productId, ResultCallback<String> callback) {
        post(context, "/api/device/mute", params("deviceId", deviceId, "productId", productId), true, callback);
    }

    public void alarmMsgRead(Context context, String alarmMsgId, int handleType, ResultCallback<String> callback) {
        post(context, "/api/alarm/read", params("alarmMsgId", alarmMsgId, "handleType", handleType), true, callback);
    }

    public void modifyUserName(Context context, String name, ResultCallback<String> callback) {
        post(context, "/api/user/modifyName", params("name", name), true, callback);
    }

    public void modifyCustomersUserAttribute(Context context, String customersUserAttribute, ResultCallback<String> callback) {
        post(context, "/api/user/modifyAttribute", params("customersUserAttribute", customersUserAttribute), true, callback);
    }

    public void cancellationAccount(Context context, int customerUserId, boolean flag, ResultCallback<String> callback) {
        // customerUserId goes as a number and flag as a JSON boolean.
        post(context, "/api/user/cancellation", params("customerUserId", customerUserId, "flag", flag), true, callback);
    }

    /**
     * 同步上传头像，返回图片地址，失败返回 ""
     */
    public String uploadImageFile(Context context, String path) {
        // Blocks until the upload ends, so it must run off the main thread, and context is not
        // passed on. A path that names no existing file also ends as "".
        String url = upload("/api/file/upload", new File(path));
        return url == null ? "" : url;
    }

    /**
     * 同步上传反馈图片，返回图片地址，失败返回 null
     */
    public String feedbackUploadPhoto(File file) {
        return upload("/api/feedback/uploadPhoto", file);
    }

    public void modifyUserPushPhoneStatus(Context context, int status, ResultCallback<String> callback) {
        post(context, "/api/user/pushPhoneStatus", params("status", status), true, callback);
    }

    public void modifyUserPushSmsStatus(Context context, int status, ResultCallback<String> callback) {
        post(context, "/api/user/pushSmsStatus", params("status", status), true, callback);
    }

    public void modifyUserPushMailboxStatus(Context context, int status, ResultCallback<String> callback) {
        post(context, "/api/user/pushMailboxStatus", params("status", status), true, callback);
    }

    public void modifyUserTimezone(Context context, String timezone, ResultCallback<String> callback) {
        post(context, "/api/user/timezone", params("timezone", timezone), true, callback);
    }

    public void onPasswordReset(Context context, String oldPassword, String newPassword, ResultCallback<String> callback) {
        post(context, "/api/user/passwordReset", params("oldPassword", oldPassword, "newPassword", newPassword), true, callback);
    }

    public void onEmailFindPassword(Context context, String email, ResultCallback<String> callback) {
        post(context, "/api/user/emailFindPassword", params("email", email), false, callback);
    }

    public void onGetSmsCode(Context context, String phone, ResultCallback<String> callback) {
        post(context, "/api/user/smsCode", params("phone", phone), false, callback);
    }

    public void onResetPhonePassword(Context context, String phone, String smsCode, String password, ResultCallback<String> callback) {
        post(context, "/api/user/phoneResetPassword", params("phone", phone, "smsCode", smsCode, "password", password), false, callback);
    }

    public void getMemberList(Context context, int offset, int limit, JSONObject custom, ResultCallback<String> callback) {
        // A null custom filter is dropped by params(), so the request then carries only offset and
        // limit; getOrganizationList and getRegionList behave the same way.
        post(context, "/api/member/list", params("offset", offset, "limit", limit, "custom", custom), true, callback);
    }

    public void setDistributionPushTimes(Context context, int memberId, String phone, String sms, String email, ResultCallback<String> callback) {
        // memberId is always sent, while phone, sms and email go as strings and each is omitted
        // when null.
        post(context, "/api/member/distributionPushTimes", params("memberId", memberId, "phone", phone, "sms", sms, "email", email), true, callback);
    }

    public void setRecoveryPushTimes(Context context, int memberId, String phone, String sms, String email, ResultCallback<String> callback) {
        post(context, "/api/member/recoveryPushTimes", params("memberId", memberId, "phone", phone, "sms", sms, "email", email), true, callback);
    }

    public void getOrganizationList(Context context, int offset, int limit, JSONObject custom, ResultCallback<String> callback) {
        post(context, "/api/organization/list", params("offset", offset, "limit", limit, "custom", custom), true, callback);
    }

    /**
     * A null parent is omitted, leaving only name in the body; onRegionCreate does the same.
     */
    public void onOrganizationCreate(Context context, String name, JSONObject parent, ResultCallback<String> callback) {
        post(context, "/api/organization/create", params("name", name, "parent", parent), true, callback);
    }

    public void onOrganizationReset(Context context, String name, String id, ResultCallback<String> callback) {
        // The arguments come as (name, id), the reverse of the key order in the body, so check
        // call sites when changing this signature; onRegionReset has the same order.
        post(context, "/api/organization/modify", params("id", id, "name", name), true, callback);
    }

    public void onOrganizationDelete(Context context, String id, ResultCallback<String> callback) {
        post(context, "/api/organization/delete", params("id", id), true, callback);
    }

    public void getRegionList(Context context, int offset, int limit, JSONObject custom, ResultCallback<String> callback) {
        post(context, "/api/region/list", params("offset", offset, "limit", limit, "custom", custom), true, callback);
    }

    public void onRegionCreate(Context context, String name, JSONObject parent, ResultCallback<String> callback) {
        post(context, "/api/region/create", params("name", name, "parent", parent), true, callback);
    }

    public void onRegionReset(Context context, String name, String id, ResultCallback<String> callback) {
        post(context, "/api/region/modify", params("id", id, "name", name), true, callback);
    }

    public void onRegionDelete(Context context, String id, ResultCallback<String> callback) {
        post(context, "/api/region/delete", params("id", id), true, callback);
    }

    public void regionShare(Context context, String regionId, String account, ResultCallback<String> callback) {
        post(context, "/api/region/share", params("regionId", regionId, "account", account), true, callback);
    }

    public void getSecurityAuditList(Context context, int offset, int limit, ResultCallback<String> callback) {
        post(context, "/api/securityAudit/list", params("offset", offset, "limit", limit), true, callback);
    }

    public void feedbackList(Context context, String userId, int offset, int limit, ResultCallback<String> callback) {
        post(context, "/api/feedback/list", params("userId", userId, "offset", offset, "limit", limit), true, callback);
    }

    public void feedbackAdd(Context context, String content, JSONArray images, ResultCallback<String> callback) {
        // images goes in as a JSONArray value, and a null content or images is left out.
        post(context, "/api/feedback/add", params("content", content, "images", images), true, callback);
    }

    public void getPayPlayListInfo(Context context, ResultCallback<String> callback) {
        post(context, "/api/pay/plans", params(), true, callback);
    }

    public void createPayOrder(Context context, int paymentType, int paymentContent, float payment, String spbillCreateIp,
                               String description, ResultCallback<String> callback) {
        // payment is sent as a float, so an amount such as 0.1f is a binary floating-point value,
        // not an exact decimal.
        post(context, "/api/pay/createOrder", params("paymentType", paymentType, "paymentContent", paymentContent,
                "payment", payment, "spbillCreateIp", spbillCreateIp, "description", description), true, callback);
    }

    public void checkOrderIfSuccess(Context context, String payId, ResultCallback<String> callback) {
        post(context, "/api/pay/checkOrder", params("payId", payId), true, callback);
    }

    public void rollbackPayResult(Context context, String payId, ResultCallback<String> callback) {
        post(context, "/api/pay/rollback", params("payId", payId), true, callback);
    }

    public void payOderCancel(Context context, String payId, ResultCallback<String> callback) {
        post(context, "/api/pay/cancel", params("payId", payId), true, callback);
    }

    public void getPayOrderStatus(Context context, String payId, ResultCallback<String> callback) {
        post(context, "/api/pay/orderStatus", params("payId", payId), true, callback);
    }

    public void getPayOrderList(Context context, Integer status, Integer paymentType, Integer paymentContent, Float payment,
                                int offset, int limit, ResultCallback<String> callback) {
        // The filters are boxed so that a caller can pass null to leave any of them out, while
        // offset and limit are primitives and always sent. For example, status null and
        // paymentType 1 sends paymentType, offset and limit only.
        post(context, "/api/pay/orderList", params("status", status, "paymentType", paymentType, "paymentContent", paymentContent,
                "payment", payment, "offset", offset, "limit", limit), true, callback);
    }

    public void modifyDeviceName(Context context, String deviceId, String name, ResultCallback<String> callback) {
        post(context, "/api/device/modifyName", params("deviceId", deviceId, "name", name), true, callback);
    }

    public void deleteDevice(Context context, String deviceId, ResultCallback<String> callback) {
        post(context, "/api/device/delete", params("deviceId", deviceId), true, callback);
    }

    public void bindDevice(Context context, String deviceSn, String bindParams, boolean needBind, ResultCallback<String> callback) {
        // bindParams goes as a plain string, and needBind as a JSON boolean.
        post(context, "/api/device/bind", params("deviceSn", deviceSn, "bindParams", bindParams, "needBind", needBind), true, callback);
    }
}

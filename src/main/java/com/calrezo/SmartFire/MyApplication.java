/*
 * Holds process-wide state: the signed-in user's session fields, the chosen server and the hosts
 * derived from it, the current activity, and the setup of storage and third-party SDKs. onCreate
 * stores the instance, reads the host setting and saved server, then runs updateHosts, which gives
 * the web host to HttpManage and the MQTT host to EMQUtils; setServer repeats that later. The
 * lifecycle callbacks keep currentActivity and CloseActivityClass in step with open activities,
 * which reLogin relies on after clearing the session.
 */
package com.calrezo.SmartFire;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.location.LocationClient;
import com.calrezo.SmartFire.activity.LoginActivity;
import com.calrezo.SmartFire.emq.net.MQTTManager;
import com.calrezo.SmartFire.http.HttpManage;
import com.calrezo.SmartFire.lorreno.business.DeviceOperateWorkerImpl;
import com.calrezo.SmartFire.utils.EMQUtils;
import com.calrezo.SmartFire.utils.UsefullUtils;
import com.calrezo.SmartFire.widget.swipeback.CloseActivityClass;
import com.common.openapi.DeviceOperateBusiness;
import com.lorreno.opensdk.api.InitParams;
import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 应用入口：会话信息、服务器地址、当前Activity、第三方SDK初始化
 */
public class MyApplication extends Application {

    /**
     * Set at the start of onCreate, so it is null only before the application has been created.
     */
    public static MyApplication myApplication;
    public static Logger logger = new Logger();

    /**
     * 主机设置 smartfire.host（host[:port]），为空时使用 Constant 中的地址
     */
    private String hostSetting;

    /**
     * Session fields filled through the setters below. reLogin empties access_token, the customer
     * fields, email, phoneNum, nickName and userNickname, but keeps refreshTokenTime, role,
     * phoneId, tPushToken, timezone and the push fields.
     */
    private String access_token = "";
    private long refreshTokenTime;
    private String customerId = "";
    private String customerUserId = "";
    private String customersUserAttribute = "";
    private String email = "";
    private String phoneNum = "";
    private String nickName = "";
    private String userNickname = "";
    private int role;
    private String phoneId = "";
    /**
     * Null until push registration succeeds in initThirdPartySDK; it then holds the device id from
     * the push service.
     */
    private String tPushToken;
    private String timezone = "";
    private int pushPhoneStatus;
    private int pushSmsStatus;
    private int pushMailboxStatus;
    private int pushPhoneNumber;
    private int pushSmsNumber;
    private int pushMailboxNumber;

    /**
     * Defaults to the China server, but onCreate replaces it with the saved setting before the
     * hosts are computed.
     */
    private String sever = Constant.Server.SERVER_CHINA;
    /**
     * host and webHostUrl are written only by updateHosts, so they stay empty until onCreate runs
     * it.
     */
    private String host = "";
    private String webHostUrl = "";

    /**
     * The most recently created or resumed activity. It is null after that activity is destroyed,
     * until another is created or resumed.
     */
    private Activity currentActivity;
    private Locale defaultLocale;
    private String lechageToken;
    /**
     * Turns true only when initOpenApi returns without throwing; a failure leaves it false and is
     * only logged.
     */
    private boolean leSDKInitSucceed = false;

    /**
     * 0x2710: 乐橙token已获取，初始化乐橙SDK
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x2710) {
                try {
                    LCOpenSDK_Api.initOpenApi(new InitParams(MyApplication.this, host, lechageToken));
                    leSDKInitSucceed = true;
                } catch (Exception e) {
                    logger.e(e);
                }
            }
        }
    };

    public static MyApplication getMyApplication() {
        return myApplication;
    }

    public static Logger getLogger() {
        return logger;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that code reached from the rest of onCreate can use myApplication.
        myApplication = this;
        defaultLocale = Locale.getDefault();
        // Hawk's own logging is routed to logger through HawkLogInterceptor.
        Hawk.init(this).setLogInterceptor(HawkLogInterceptor.INSTANCE).build();
        // Read before updateHosts because a non-empty value overrides both the saved server and
        // the package check.
        hostSetting = System.getProperty("smartfire.host");
        sever = UsefullUtils.INSTANCE.getSetting(Constant.SERVER, Constant.Server.SERVER_CHINA);
        updateHosts();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both creation and resume update currentActivity, so it follows the screen the
                // user reached last.
                currentActivity = activity;
                CloseActivityClass.INSTANCE.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                CloseActivityClass.INSTANCE.remove(activity);
                // Cleared only when the destroyed activity is still the current one, so destroying
                // a background activity keeps the foreground one.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        DeviceOperateBusiness.getInstance().setDeviceOperateWorker(DeviceOperateWorkerImpl.Companion.getInstance());
        // Third-party SDKs start only once the privacy policy is saved as on. The default is off,
        // so a first launch skips them until initThirdPartySDK is called.
        if ("on".equals(UsefullUtils.INSTANCE.getSavedSetting(this, Constant.PRIVACY_POLICY, "off"))) {
            initThirdPartySDK();
        }
    }

    /**
     * 按主机设置或包名和服务器选择 API、网页和 MQTT 的地址
     */
    private void updateHosts() {
        if (!TextUtils.isEmpty(hostSetting)) {
            host = hostSetting;
            webHostUrl = "http://" + hostSetting;
            int colon = hostSetting.indexOf(':');
            EMQUtils.INSTANCE.modifyHost(colon < 0 ? hostSetting : hostSetting.substring(0, colon));
        } else {
            String mqttHost;
            // The package check comes first, so that build uses its own hosts whatever server is
            // saved. Otherwise only SERVER_EUROPE picks the Europe hosts, and any other value
            // falls back to the default ones.
            if (Constant.AppId.ALLAZO.equals(getPackageName())) {
                host = Constant.Host.ALLAZO;
                mqttHost = Constant.MqttHost.ALLAZO;
            } else if (Constant.Server.SERVER_EUROPE.equals(sever)) {
                host = Constant.Host.CALREZO_EUROPE;
                mqttHost = Constant.MqttHost.CALREZO_EUEOPE;
            } else {
                host = Constant.Host.CALREZO;
                mqttHost = Constant.MqttHost.CALREZO;
            }
            // On this path the chosen host is reached over https, while the override above uses
            // http.
            webHostUrl = "https://" + host;
            EMQUtils.INSTANCE.modifyHost(mqttHost);
        }
        // Both paths end here, so HttpManage uses the URL computed last.
        HttpManage.host = webHostUrl;
    }

    /**
     * 同意隐私政策后初始化第三方SDK
     */
    public void initThirdPartySDK() {
        // Crash reporting starts first. Push registration is asynchronous, so tPushToken is set
        // later in onSuccess, or never when registration fails.
        CrashReport.initCrashReport(getApplicationContext());
        PushServiceFactory.init(this);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                tPushToken = pushService.getDeviceId();
                logger.d("push register succeed:" + tPushToken);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                logger.e("push register fail code:" + errorCode + "\tmessage:" + errorMessage);
            }
        });
        LocationClient.setAgreePrivacy(true);
    }

    /**
     * 退出登录：清除会话，注销推送，停止服务，关闭所有界面并打开登录页
     */
    public void reLogin() {
        // The MQTT client is looked up by the generated id. When none exists, the topic
        // unsubscribes are skipped and logout goes on.
        MqttAndroidClient client = MQTTManager.Companion.getInstance().getClient(EMQUtils.INSTANCE.generateId());
        if (client != null) {
            MQTTManager.Companion.getInstance().unsubscribe(client, EMQUtils.INSTANCE.getTopicAlarm());
            MQTTManager.Companion.getInstance().unsubscribe(client, EMQUtils.INSTANCE.getTopicMessage());
        }
        HttpManage.getHttpManage().unRegisterTpush();
        // The stored LOGIN_PASSWORD entry is deleted from Hawk before the in-memory session is
        // cleared.
        Hawk.delete(Constant.LOGIN_PASSWORD);
        access_token = "";
        customerId = "";
        customerUserId = "";
        customersUserAttribute = "";
        phoneNum = "";
        email = "";
        nickName = "";
        userNickname = "";
        try {
            // The service class is found by name from the package. If that class cannot be loaded,
            // the exception is logged and logout still goes on.
            stopService(new Intent(this, Class.forName(getPackageName() + ".SmartFireService")));
        } catch (Exception e) {
            logger.e(e);
        }
        // CloseActivityClass holds the activities added in onActivityCreated, and it is asked to
        // exit them before the login screen starts.
        CloseActivityClass.INSTANCE.exitClient();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required because this starts from the application context, and CLEAR_TASK
        // leaves the login screen alone in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 用户头像：customersUserAttribute 中的 user_icon
     */
    public String getUrlIconUrl() {
        // Returns an empty string when the attribute JSON is empty, lacks the icon key or cannot
        // be parsed, so callers always get a non-null string.
        if (TextUtils.isEmpty(customersUserAttribute)) {
            return "";
        }
        try {
            return new JSONObject(customersUserAttribute).optString(Constant.USER_ICON, "");
        } catch (Exception e) {
            logger.e(e);
            return "";
        }
    }

    public String getSever() {
        return sever;
    }

    public void setServer(String server) {
        // The choice is saved before the hosts are rebuilt, so it survives a restart and takes
        // effect at once, unless a smartfire.host override is set.
        this.sever = server;
        UsefullUtils.INSTANCE.saveSetting(Constant.SERVER, server);
        updateHosts();
    }

    public String getHost() {
        return host;
    }

    public String getWebHostUrl() {
        return webHostUrl;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    public Handler getMHandler() {
        return mHandler;
    }

    public boolean getLeSDKInitSucceed() {
        return leSDKInitSucceed;
    }

    public String getLechageToken() {
        return lechageToken;
    }

    public void setLechageToken(String lechageToken) {
        this.lechageToken = lechageToken;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getRefreshTokenTime() {
        return refreshTokenTime;
    }

    public void setRefreshTokenTime(long refreshTokenTime) {
        this.refreshTokenTime = refreshTokenTime;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getCustomersUserAttribute() {
        return customersUserAttribute;
    }

    public void setCustomersUserAttribute(String customersUserAttribute) {
        this.customersUserAttribute = customersUserAttribute;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getTPushToken() {
        return tPushToken;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getPushPhoneStatus() {
        return pushPhoneStatus;
    }

    public void setPushPhoneStatus(int pushPhoneStatus) {
        this.pushPhoneStatus = pushPhoneStatus;
    }

    public int getPushSmsStatus() {
        return pushSmsStatus;
    }

    public void setPushSmsStatus(int pushSmsStatus) {
        this.pushSmsStatus = pushSmsStatus;
    }

    public int getPushMailboxStatus() {
        return pushMailboxStatus;
    }

    public void setPushMailboxStatus(int pushMailboxStatus) {
        this.pushMailboxStatus = pushMailboxStatus;
    }

    public int getPushPhoneNumber() {
        return pushPhoneNumber;
    }

    public void setPushPhoneNumber(int pushPhoneNumber) {
        this.pushPhoneNumber = pushPhoneNumber;
    }

    public int getPushSmsNumber() {
        return pushSmsNumber;
    }

    public void setPushSmsNumber(int pushSmsNumber) {
        this.pushSmsNumber = pushSmsNumber;
    }

    public int getPushMailboxNumber() {
        return pushMailboxNumber;
    }

    public void setPushMailboxNumber(int pushMailboxNumber) {
        this.pushMailboxNumber = pushMailboxNumber;
    }

    /**
     * 应用日志（android.util.Log）
     */
    public static class Logger {
        private static final String TAG = "SmartFire";

        public void d(String msg) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(TAG, String.valueOf(msg));
        }

        public void i(String msg) {
            Log.i(TAG, String.valueOf(msg));
        }

        public void e(String msg) {
            Log.e(TAG, String.valueOf(msg));
        }

        public void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public void e(Throwable throwable) {
            // A null throwable message is logged as null, and the stack trace is still attached.
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }

        public void v(String tag, String msg) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}

package com.lorreno.opensdk.media;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device logins of the P2P route: the windows that wait on a device's login register here, and a
 * device password is checked with the cloud ("0" when it opens the device, else the cloud's error
 * code).
 */
public class LoginListener {

    private static final LoginListener instance = new LoginListener();

    private final Map<ILoginObserver, String> observers = Collections.synchronizedMap(new HashMap<ILoginObserver, String>());

    public interface ILoginObserver {
        void onLoginFailed(String deviceID);

        void onLoginProgress(int count, String url, int index);
    }

    public static LoginListener getInstance() {
        return instance;
    }

    public void addLoginObserver(ILoginObserver observer, String deviceId) {
        observers.put(observer, deviceId);
    }

    public void removeObserver(ILoginObserver observer) {
        observers.remove(observer);
    }

    public String verifyDevicePassword(String token, String deviceId, String psk) {
        return RunnableRest.verifyDevicePassword(token, deviceId, psk);
    }
}

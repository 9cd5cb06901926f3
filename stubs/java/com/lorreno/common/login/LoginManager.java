package com.lorreno.common.login;

/**
 * Stand-in for the vendor's native login manager: the AH key service can't be had here, so its
 * initialisation fails, and there is no P2P login to check.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public boolean initAhEncryptService(String terminalId, String host, String directory) {
        return false;
    }

    public void checkLogin() {
    }
}

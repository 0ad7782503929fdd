/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here): there is
 * no Facebook session to drop.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}

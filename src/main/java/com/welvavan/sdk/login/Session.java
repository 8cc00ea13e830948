package com.welvavan.sdk.login;

/**
 * The signed-in user's session; the SDK's sign-in sets the token that every request carries.
 */
public class Session {
    private static final Session sSession = new Session();

    /**
     * Null until sign-in sets it. It is kept only in memory, so it is lost with the process.
     */
    private String mToken;

    public static Session sharedSession() {
        return sSession;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}

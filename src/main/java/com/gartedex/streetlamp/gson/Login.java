package com.gartedex.streetlamp.gson;

/**
 * OAuth2 token answer. Only the two tokens are read.
 */
public class Login {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}

/* Stand-in for Facebook Login's LoginResult. */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the access token, unlike Facebook's LoginResult, which also carries the granted and
 * denied permissions.
 */
public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{" + accessToken + "}";
    }
}

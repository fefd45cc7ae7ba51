/* Stand-in for Facebook Login's FacebookException (sign-in SDKs get stand-ins). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

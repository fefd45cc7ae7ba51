/*
 * Stand-in for Firebase's FirebaseOptions, which cannot be had.
 */
package com.google.firebase;

public class FirebaseOptions {
    private final String applicationId;

    FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}

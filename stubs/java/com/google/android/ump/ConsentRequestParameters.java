/*
 * Stand-in for the User Messaging Platform's request parameters, which cannot be had.
 */
package com.google.android.ump;

/**
 * ConsentInformation ignores these parameters, so the under-age tag changes nothing.
 */
public class ConsentRequestParameters {
    private final boolean underAgeOfConsent;

    ConsentRequestParameters(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class Builder {
        private boolean underAge;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(underAge);
        }
    }
}

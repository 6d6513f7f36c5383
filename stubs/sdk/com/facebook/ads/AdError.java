// Stand-in for the Facebook Audience Network SDK (not served here): the error every load reports.
package com.facebook.ads;

/**
 * Carries no error code, unlike the SDK's AdError.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError{" + errorMessage + "}";
    }
}

// Stand-in for the Adjust purchase SDK (com.adjust.sdk.purchase), used for building and tests;
// it is not the SDK itself.
package com.adjust.sdk.purchase;

/**
 * A verification's state and the message saying why.
 */
public class ADJPVerificationInfo {

    private final ADJPVerificationState verificationState;
    private final String message;

    ADJPVerificationInfo(ADJPVerificationState verificationState, String message) {
        this.verificationState = verificationState;
        this.message = message;
    }

    public ADJPVerificationState getVerificationState() {
        return verificationState;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for the Adjust purchase SDK (com.adjust.sdk.purchase), used for building and tests;
// it is not the SDK itself.
package com.adjust.sdk.purchase;

/**
 * The outcome of a purchase verification.
 */
public enum ADJPVerificationState {
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown,
    ADJPVerificationStateNotVerified
}

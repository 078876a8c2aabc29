// Plain stand-in for play-services-safetynet: the result of a reCAPTCHA check.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {
        private final String tokenResult;

        public RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}

// Plain stand-in for play-services-safetynet: every reCAPTCHA check passes at once with the token
// "stub-recaptcha:" + the site key, which the stub server accepts.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse("stub-recaptcha:" + siteKey));
    }
}

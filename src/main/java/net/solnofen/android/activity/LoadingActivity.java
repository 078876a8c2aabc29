/*
 * Base class for full-screen activities that host a single fragment and a loading panel. onCreate
 * sets the window flags, hides the action bar and inflates the layout. It then asks the subclass
 * for its fragment only when the container holds none, and finally calls the onViewReady hook. It
 * also offers a reCAPTCHA check whose outcome is reported through a ResponseCallback.
 */
package net.solnofen.android.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import net.solnofen.android.R;
import net.solnofen.android.helpers.ResponseCallback;

public abstract class LoadingActivity extends AppCompatActivity implements LoadingView {
    public RelativeLayout loadingPanel;

    /** Starts a reCAPTCHA verification and passes the resulting token to the callback. */
    public void verifyRecaptcha(final ResponseCallback<String> callback) {
        // An empty token and any failure both end in onFail(null), so callers receive no error
        // detail. The listeners are bound to this activity, so the Tasks API removes them when the
        // activity stops.
        SafetyNet.getClient(this).verifyWithRecaptcha(getResources().getString(R.string.recaptcha_public_key))
            .addOnSuccessListener(this,
                    new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                            // Indicates communication with reCAPTCHA service was successful.
                            String userResponseToken = response.getTokenResult();

                            if (!userResponseToken.isEmpty()) {
                                callback.onSuccess(userResponseToken);
                            }else{
                                callback.onFail(null);
                            }
                        }
                    })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (e instanceof ApiException) {
                        // An error occurred when communicating with the
                        // reCAPTCHA service.
                    }
                    callback.onFail(null);
                }
            });
    }
    protected abstract Fragment createFragment();

    /**
     * Subclasses may swap the layout, but it must contain fragment_container and may contain
     * loadingPanel.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    protected void onViewReady() {}

    /**
     * Both toggles do nothing when the layout has no loadingPanel view.
     */
    @Override
    public void showLoading() {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        // The layout must be set before the loading panel and the fragment container are looked
        // up.
        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);

        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is created only on a fresh start. Adding one unconditionally would stack two
        // fragments in the container.
        if (fragment == null) {        //Fragment doesn't exist. Create one
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

        onViewReady();
    }
}

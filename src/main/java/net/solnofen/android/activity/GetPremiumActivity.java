/*
 * Premium subscription screen backed by Google Play Billing. onCreate forwards users who are
 * already PRE to the upgraded screen, then opens a billing connection; once setup returns 0 it
 * queries past subscription purchases and the prices of three subscription SKUs. Prices reach the
 * fragment directly when the query returns, or from the skuDetails cache when the fragment is
 * created later. Purchases from history or from onPurchasesUpdated go to PurchaseValidatorService,
 * and a PRE user type in its reply opens the upgraded screen in a new task.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.GetPremiumFragment;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;
import net.solnofen.android.services.PurchaseValidatorService;

public class GetPremiumActivity extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Built in onCreate with this activity as its purchase listener, so it is null before onCreate
     * runs.
     */
    public BillingClient billingClient;
    /**
     * Application context used for the validator call and for starting activities from callbacks,
     * which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context appContext;
    /**
     * Last price list from querySkuDetails; lets createFragment show prices when the fragment is
     * made after the query has already returned.
     */
    List<SkuDetails> skuDetails = null;
    /**
     * Set by createFragment; the price callback skips showPrices while it is still null.
     */
    private GetPremiumFragment premiumFragment;
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, GetPremiumActivity.class);
        return i;
    }

    /**
     * Does nothing for a null or empty list. Otherwise the whole list goes to the validator
     * service, whose reply is cast to UserResponse; only a PRE user type leads to navigation, and
     * any other type is ignored.
     */
    private void validatePurchases(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            PurchaseValidatorService purchaseValidatorService = new PurchaseValidatorService();
            purchaseValidatorService.checkPurchaseData(appContext, purchases, new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleUser((UserResponse) response);
                }

                public void handleUser(UserResponse response) {
                    if (response.getUserType().equals(UserType.PRE)) {
                        Intent purchasedIntent = PremiumUpgradedActivity.createIntent(appContext);
                        // NEW_TASK is needed because the start goes through the application
                        // context; CLEAR_TOP closes activities above an upgraded screen already in
                        // that task.
                        purchasedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appContext.startActivity(purchasedIntent);
                    }
                }
            });
        }
    }

    private void queryPurchaseHistory() {
        // Only subscription purchases are asked for; a response code of 0 (OK in the billing
        // library) with a list sends them for validation, and any other result is dropped.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == 0 && purchases != null) {
                    // validate purchases
                    validatePurchases(purchases);


                }
            }
        });
    }

    private void querySkuDetails() {

        // These ids are looked up as SUBS products; the returned list holds details only for ids
        // the store knows.
        List<String> skuList = new ArrayList<>();
        skuList.add("one_month_subscription");
        skuList.add("three_month_subscription");
        skuList.add("six_month_subscription");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode,
                                                     List<SkuDetails> skuDetailsList) {
                        // On a non-zero code or a null list, the cache and the fragment keep
                        // whatever they had.
                        if (responseCode == 0 && skuDetailsList != null) {
                            skuDetails = skuDetailsList;
                            if (premiumFragment != null)
                                premiumFragment.showPrices(skuDetailsList);
                        }

                    }
                });

    }

    @Override
    protected Fragment createFragment() {
        // A new fragment on each call; cached prices are pushed into it at once, so prices fetched
        // before the fragment existed still appear.
        premiumFragment = (GetPremiumFragment) GetPremiumFragment.newInstance();
        if (skuDetails != null)
            premiumFragment.showPrices(skuDetails);
        return premiumFragment;
    }

    /**
     * Starts the Play purchase dialog from this activity; the outcome is delivered to
     * onPurchasesUpdated.
     */
    public void launchBillingFlow(final BillingFlowParams billingFlowParams) {
        int response = billingClient.launchBillingFlow(this, billingFlowParams);
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops one; on the base screen it goes through the
        // session manager's after-login navigation instead of simply closing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            SessionManager.getInstance().navigateAfterLogin(getApplicationContext(), true, GetPremiumActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // finish() does not return from onCreate, so the billing setup below still runs for a user
        // who is forwarded here.
        if (SessionManager.getInstance().isPreUser(appContext)) {
            Intent purchasedIntent = PremiumUpgradedActivity.createIntent(appContext);
            purchasedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(purchasedIntent);
            finish();
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        billingClient = BillingClient.newBuilder(appContext).setListener(this).build();
        // Setup completes asynchronously; the queries are issued only after a 0 response code, and
        // a disconnect is only logged.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == 0) {
                    // The billing client is ready.
                    queryPurchaseHistory();
                    querySkuDetails();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("test", "test");
            }


        });

    }

    @Override
    public void onPurchasesUpdated(int billingResult, @Nullable List<Purchase> purchases) {

        // Called by the billing client after launchBillingFlow and on other purchase updates;
        // non-zero codes, such as a cancelled flow, and empty lists are ignored.
        if (billingResult == 0 && purchases != null && !purchases.isEmpty()) {
            validatePurchases(purchases);
        }
    }

}

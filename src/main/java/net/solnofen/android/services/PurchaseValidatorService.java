/*
 * Sends the SKU and token of each Play Billing purchase to the purchase-validation endpoint and
 * passes the server's user response to a callback. checkPurchaseData builds one map per purchase
 * and wraps the list in a PurchaseDataList to form the request body. It then runs an OauthRequest,
 * and on success applies the returned user limits to the shared SessionManager before notifying
 * the caller.
 */
package net.solnofen.android.services;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.UserResponse;

public class PurchaseValidatorService {

    public void checkPurchaseData(Context context, List<Purchase> purchases, final ResponseCallback<UserResponse> responseListener) {
        // An empty purchase list sends no request and fails the callback at once with a null
        // error, so callers must accept a null RestError.
        if (!purchases.isEmpty()) {

            List<Map<String, String>> purchaseDataList = new ArrayList<>();
            for (Purchase purchase : purchases) {
                System.out.println("-------------");
                System.out.println(purchase.getSku());
                System.out.println(purchase.getPurchaseToken());

                // Each purchase becomes a map with the keys subscriptionId and token, so two
                // purchases give a body holding a list of two such maps.
                Map<String, String> purchaseData = new HashMap<>();
                purchaseData.put("subscriptionId", purchase.getSku());
                purchaseData.put("token", purchase.getPurchaseToken());
                purchaseDataList.add(purchaseData);
            }

            PurchaseDataList dataList = new PurchaseDataList();
            dataList.purchaseDataList = purchaseDataList;

            OauthRequest<UserResponse> purchaseRequest =
                    new OauthRequest<UserResponse>(dataList, RestEndpoint.PURCHASE_VALIDATE, 1,
                            context, null) {
                        @Override
                        public void onSuccess(UserResponse response) {
                            // The limits are applied before the listener runs, so the listener
                            // already sees the updated session.
                            SessionManager.getInstance().applyUserLimits(response);

                            responseListener.onSuccess(response);
                        }

                        @Override
                        public void onFail(RestError error) {
                            if (responseListener != null) {
                                responseListener.onFail(error);
                            }
                        }
                    };
            purchaseRequest.execute();

        } else {
            responseListener.onFail(null);
        }
    }

    private class PurchaseDataList {
        public List<Map<String, String>> purchaseDataList;
    }
}

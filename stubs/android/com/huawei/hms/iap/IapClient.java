// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap): the purchase client. There is no store server here:
// - the environment is ready, and the owned purchases are those that a purchase screen answered as
//   paid, kept in the app's private preferences file "iap_standin" (none at first: the app is unpaid);
// - createPurchaseIntent resolves to the purchase screen's intent, action ACTION_PURCHASE with the
//   product id in EXTRA_PRODUCT_ID. Nothing in the app answers it; whoever answers (a test's own
//   call) returns an intent with EXTRA_RETURN_CODE, EXTRA_PURCHASE_DATA and EXTRA_SIGNATURE, which
//   parsePurchaseResultInfoFromIntent reads. No answer, or a cancel, gives ORDER_STATE_CANCEL.
// The signature is checked by the app against its own public key, never here.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class IapClient {
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.standin.PURCHASE";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";

    private static final String OWNED_DATA = "ownedData";
    private static final String OWNED_SIGNATURES = "ownedSignatures";

    private final SharedPreferences store;

    IapClient(Context context) {
        store = context.getApplicationContext().getSharedPreferences("iap_standin", Context.MODE_PRIVATE);
    }

    private static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    private List<String> owned(String key) {
        List<String> values = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(store.getString(key, "[]"));
            for (int index = 0; index < array.length(); index++) {
                values.add(array.getString(index));
            }
        } catch (JSONException e) {
            // an unreadable store owns nothing
        }
        return values;
    }

    private synchronized void saveOwned(List<String> data, List<String> signatures) {
        store.edit()
                .putString(OWNED_DATA, new JSONArray(data).toString())
                .putString(OWNED_SIGNATURES, new JSONArray(signatures).toString())
                .apply();
    }

    public Task<Void> isEnvReady() {
        return done(null);
    }

    /**
     * The price type and continuation token are ignored, so every stored record comes back in one
     * page. The SDK filters by price type and pages with the token.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        return done(new OwnedPurchasesResult(owned(OWNED_DATA), owned(OWNED_SIGNATURES)));
    }

    /**
     * Only the product id is read; the price type is ignored, unlike the SDK.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        Intent screen = new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT_ID, request.getProductId());
        return done(new PurchaseIntentResult(new Status(0, "purchase screen", screen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        }
        PurchaseResultInfo info = new PurchaseResultInfo(
                data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra(EXTRA_PURCHASE_DATA),
                data.getStringExtra(EXTRA_SIGNATURE));
        if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS && info.getInAppPurchaseData() != null) {
            List<String> records = owned(OWNED_DATA);
            List<String> signatures = owned(OWNED_SIGNATURES);
            records.add(info.getInAppPurchaseData());
            signatures.add(info.getInAppDataSignature());
            saveOwned(records, signatures);
        }
        return info;
    }

    /**
     * Completes with no result, unlike the SDK, which gives a ConsumeOwnedPurchaseResult.
     */
    public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq request) {
        List<String> data = owned(OWNED_DATA);
        List<String> signatures = owned(OWNED_SIGNATURES);
        for (int index = 0; index < data.size(); index++) {
            try {
                if (request.getPurchaseToken().equals(new InAppPurchaseData(data.get(index)).getPurchaseToken())) {
                    data.remove(index);
                    signatures.remove(index);
                    saveOwned(data, signatures);
                    return done(null);
                }
            } catch (JSONException ignored) {
                // not a purchase record: skipped
            }
        }
        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        failed.setException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "not owned", null)));
        return failed.getTask();
    }
}

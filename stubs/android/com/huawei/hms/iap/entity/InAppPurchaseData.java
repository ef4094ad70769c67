// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap): a purchase record, read from its JSON text
// (fields productId, purchaseToken, purchaseState).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    /** 0 = purchased; -1 (missing) = not. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }
}

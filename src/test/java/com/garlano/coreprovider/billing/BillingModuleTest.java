package com.garlano.coreprovider.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.garlano.coreprovider.R;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the store's part: signs purchase records with a key the test makes, and answers the
 * purchase screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingModuleTest {
    /**
     * This exact string is what gets signed. Any change to it after signing breaks verification.
     */
    private static final String PURCHASE = "{\"productId\":\"remove_ads\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";

    private FragmentActivity activity;
    private KeyPair storeKeys;
    private final List<Boolean> inits = new ArrayList<>();
    private final List<String> purchases = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A new key pair per test. Only the public half is given to the app.
        storeKeys = generator.generateKeyPair();
    }

    /** The key the app checks purchases with: this test's own store key, in the app's meta-data. */
    private void installPublicKey() {
        // The app reads the public key as NO_WRAP Base64 from its meta-data, under the name held
        // in that string resource.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(activity.getString(R.string.manifest_key_app_def_billing_public_key),
                        Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    private String sign(String data) throws Exception {
        // SHA256withRSA over the record's UTF-8 bytes, the same bytes that go out as purchase
        // data.
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(storeKeys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private BillingModule connectedModule() {
        BillingModule billing = BillingModule.Companion.getComponent(activity, Collections.singletonList("remove_ads"));
        billing.addPurchaseListener(() -> purchases.add("remove_ads"));
        // connect reports one boolean per connection: false until a verified purchase of
        // remove_ads is owned, then true.
        billing.connect(inits::add);
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    /** Buys remove_ads; the store's purchase screen answers with this code, record and signature. */
    private void buy(BillingModule billing, int returnCode, String data, String signature) {
        billing.purchaseInapp(activity, "remove_ads");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(screen);
        assertEquals(IapClient.ACTION_PURCHASE, screen.intent.getAction());
        Intent answer = new Intent()
                .putExtra(IapClient.EXTRA_RETURN_CODE, returnCode)
                .putExtra(IapClient.EXTRA_PURCHASE_DATA, data)
                .putExtra(IapClient.EXTRA_SIGNATURE, signature);
        // The result is RESULT_OK even for failed orders. The return-code extra is what carries
        // the outcome.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStoreAnswersUnpaidUntilAVerifiedPurchaseUnlocksTheApp() throws Exception {
        installPublicKey();
        BillingModule billing = connectedModule();
        // Nothing is owned yet, but the module still counts as initialized.
        assertEquals(Collections.singletonList(false), inits);
        assertEquals(true, billing.isInitialized());

        buy(billing, OrderStatusCode.ORDER_STATE_SUCCESS, PURCHASE, sign(PURCHASE));
        assertEquals(Collections.singletonList("remove_ads"), purchases);

        // The next start finds the owned purchase.
        connectedModule();
        // Connecting again reports the purchase as owned.
        assertEquals(List.of(false, true), inits);
    }

    @Test
    public void aPurchaseWhoseSignatureFailsUnlocksNothing() throws Exception {
        installPublicKey();
        BillingModule billing = connectedModule();
        // The signature covers a record with a different token, so it can't match the data sent.
        buy(billing, OrderStatusCode.ORDER_STATE_SUCCESS, PURCHASE, sign(PURCHASE.replace("token-1", "token-2")));
        assertEquals(Collections.emptyList(), purchases);

        connectedModule();
        // A purchase that failed verification is not found as owned on the next connect either.
        assertEquals(List.of(false, false), inits);
    }

    @Test
    public void withoutThePublicKeyEvenASignedPurchaseStaysUnpaid() throws Exception {
        // No public key is installed, so even a correct signature can't be verified.
        BillingModule billing = connectedModule();
        buy(billing, OrderStatusCode.ORDER_STATE_SUCCESS, PURCHASE, sign(PURCHASE));
        assertEquals(Collections.emptyList(), purchases);
    }

    @Test
    public void anAlreadyOwnedProductIsCheckedAgainstTheOwnedPurchases() throws Exception {
        installPublicKey();
        BillingModule billing = connectedModule();
        // The product-owned code alone unlocks nothing. The module checks the owned purchases, and
        // there are none yet.
        buy(billing, OrderStatusCode.ORDER_PRODUCT_OWNED, null, null);
        assertEquals(Collections.emptyList(), purchases);

        buy(billing, OrderStatusCode.ORDER_STATE_SUCCESS, PURCHASE, sign(PURCHASE));
        // Once a verified purchase is owned, the product-owned answer fires the listener again.
        buy(billing, OrderStatusCode.ORDER_PRODUCT_OWNED, null, null);
        assertEquals(List.of("remove_ads", "remove_ads"), purchases);

        // A cancelled order adds nothing.
        buy(billing, OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        assertEquals(2, purchases.size());
    }
}

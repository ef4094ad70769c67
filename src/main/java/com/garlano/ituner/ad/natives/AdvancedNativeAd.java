/*
 * Shows a native ad view that first fills itself with a randomly chosen in-house promotion and
 * then swaps in a loaded network ad when one arrives. startLoading clears any earlier load,
 * inflates the placeholder through inflateAdLayout and populateWithRandomInHouse, and subscribes
 * to the wrapper's load on an IO thread with results handled on the main thread. On success the
 * same layout is inflated again, bound by AdViewBinder and placed inside the wrapper's root view,
 * which replaces the placeholder. mIsLoading and mDidLoadSuccessfully track the outcome so
 * canReload tells callers when another attempt is allowed.
 */
package com.garlano.ituner.ad.natives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlano.coreprovider.ads.natives.NativeWrapper;
import com.garlano.coreprovider.ads.natives.data.NativeAdData;
import com.garlano.coreprovider.ads.natives.data.NativeAdViewFinder;
import com.garlano.ituner.ad.AdManager;
import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class AdvancedNativeAd extends FrameLayout {

    public static final String TAG = "AdvancedNativeAd";

    /**
     * Masking with Long.MAX_VALUE clears the sign bit, so the per-instance id is always zero or
     * positive.
     */
    public final long mAdId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
    public boolean mIsLoading = false;
    public boolean mDidLoadSuccessfully = false;
    public int mLayoutResource = R.layout.native_ad;
    /**
     * Taken from the AdManager singleton at construction, so every instance loads through whatever
     * wrapper the manager holds at that moment.
     */
    public NativeWrapper mNativeWrapper = AdManager.getInstance().getNativeWrapper();

    /**
     * Holds the in-flight load subscription; startLoading and onDestroy both clear it so a stale
     * result cannot reach this view.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public AdvancedNativeAd(Context context) {
        super(context);
    }

    public AdvancedNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedNativeAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdvancedNativeAd(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * True only when no load is running and the last attempt did not succeed, e.g. after an error
     * or before the first call.
     */
    public boolean canReload() {
        return !mIsLoading && !mDidLoadSuccessfully;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public int hashCode() {
        // Hashes the random id rather than identity, so the value stays fixed for the life of the
        // instance.
        return Long.valueOf(mAdId).hashCode();
    }

    public void onDestroy() {
        // clear rather than dispose keeps the container usable, so a later startLoading on the
        // same view can still add a new subscription.
        compositeDisposable.clear();
    }

    public void setLayoutResource(int layoutResource) {
        mLayoutResource = layoutResource;
    }

    public void startLoading(boolean findFallback) {
        // getContext is read once and captured by the success callback, which inflates the real ad
        // with it.
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "context and parent view must not be null!");
            return;
        }

        // Disposing the previous load first stops an older request from overwriting the views this
        // call is about to create.
        compositeDisposable.clear();
        removeAllViews();

        // The placeholder is shown before the request starts, so the slot is never empty while the
        // ad loads.
        populateWithRandomInHouse();

        mIsLoading = true;
        Disposable disposable = mNativeWrapper.loadAd(context, findFallback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(internalNativeWrapper -> {
                    mIsLoading = false;
                    mDidLoadSuccessfully = true;

                    // A fresh inflation of mLayoutResource is used for the real ad; the
                    // placeholder's views are discarded a few lines later by removeAllViews.
                    NativeAdViewFinder viewFinder = inflateAdLayout(context);

                    internalNativeWrapper.getNativeRootView().addView(viewFinder.getInflatedView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The wrapper's own binding runs before AdViewBinder, so the publisher
                    // registers the views first and the text, icon and visibility are then set
                    // from the ad data.
                    internalNativeWrapper.getBindViewsToPublisher().invoke(viewFinder);

                    AdViewBinder.bind(viewFinder, internalNativeWrapper.getData());

                    removeAllViews();
                    addView(internalNativeWrapper.getNativeRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Looked up after the new root view is attached, so the overlay hidden is the
                    // one inside the freshly bound ad layout.
                    findViewById(R.id.loading_overlay).setVisibility(View.GONE);

                }, throwable -> {
                    Log.e(TAG, "Native ad exception", throwable);
                    // Errors and completion both end here, leaving the in-house placeholder
                    // visible.
                    adNotLoaded();
                }, this::adNotLoaded);

        compositeDisposable.add(disposable);
    }

    private void adNotLoaded() {
        // Hides the placeholder's loading overlay and clears both flags, which makes canReload
        // return true again.
        findViewById(R.id.loading_overlay).setVisibility(View.GONE);

        mIsLoading = false;
        mDidLoadSuccessfully = false;
    }

    private NativeAdViewFinder inflateAdLayout(Context context) {
        View inflatedView = LayoutInflater
                .from(context)
                .inflate(mLayoutResource, this, false);

        // Any of these lookups yields null when the chosen layout lacks that id;
        // populateWithRandomInHouse and AdViewBinder check each view before using it.
        FrameLayout adIconContainer = inflatedView.findViewById(R.id.ad_icon_container);
        ImageView appiconView = inflatedView.findViewById(R.id.appinstall_app_icon);
        FrameLayout adMediaViewContainer = inflatedView.findViewById(R.id.ad_media_view_container);
        TextView headlineView = inflatedView.findViewById(R.id.appinstall_headline);
        View callToActionView = inflatedView.findViewById(R.id.appinstall_call_to_action);
        TextView priceView = inflatedView.findViewById(R.id.appinstall_price);

        // The cast requires the layout's root element to be a ViewGroup.
        return new NativeAdViewFinder(
                (ViewGroup) inflatedView,
                adIconContainer,
                appiconView,
                adMediaViewContainer,
                headlineView,
                callToActionView,
                priceView
        );
    }

    public void populateWithRandomInHouse() {
        // Inflate ad layout
        NativeAdViewFinder viewFinder = inflateAdLayout(getContext());

        View inflatedView = viewFinder.getInflatedView();
        TextView headlineView = viewFinder.getHeadlineView();
        ImageView iconView = viewFinder.getIconView();
        View callToActionView = viewFinder.getCallToActionView();

        InHouseNative randInHouseNative = InHouseNative.getRandomInHouseNative();

        if (headlineView != null) {
            headlineView.setText(randInHouseNative.mName);
        }

        if (callToActionView != null) {
            // Making the button non-clickable lets taps fall through to the root view's listener
            // set below, so the whole placeholder opens the store link.
            callToActionView.setClickable(false);
        }

        if (iconView != null) {
            // Clearing the image first means no earlier drawable shows while Picasso loads the
            // bundled icon resource.
            iconView.setImageResource(0);
            Picasso.get()
                    .load(randInHouseNative.mIconRes)
                    .into(iconView);
        }

        removeAllViews();
        addView(inflatedView);

        inflatedView.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(randInHouseNative.mUrl));
                // Failures to start the activity, such as no app handling the URL, are swallowed
                // so a tap cannot crash the host.
                getContext().startActivity(intent);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Fixed list of the app's own promotions used as the placeholder content; each entry carries a
     * name, description, store URL and drawable id.
     */
    public static class InHouseNative {
        public final static InHouseNative[] IN_HOUSE_ADS = new InHouseNative[]{
                new InHouseNative("Solitaire", "Challenging and addictive card game.", "https://play.google.com/store/apps/details?id=solitaire.card.game.free", R.drawable.in_house_solitaire),
                new InHouseNative("Word Search", "Can you find the missing words?", "https://play.google.com/store/apps/details?id=word.find", R.drawable.in_house_word),
                new InHouseNative("myTuner Radio Free", "More than 180 countries and 30 000 radio stations available in this app", "https://play.google.com/store/apps/details?id=com.garlano.itunerfree", R.drawable.mytuner),
        };


        public final String mName;
        public final String mDescription;
        public final String mUrl;
        public final int mIconRes;

        public InHouseNative(String name, String description, String url, int iconRes) {
            mName = name;
            mDescription = description;
            mUrl = url;
            mIconRes = iconRes;
        }

        public static InHouseNative getRandomInHouseNative() {
            // nextInt(length) yields 0 to length - 1, so with three entries each has a
            // one-in-three chance per call.
            InHouseNative inHouseNative = IN_HOUSE_ADS[new Random().nextInt(IN_HOUSE_ADS.length)];

            return inHouseNative;
        }
    }

    public static class AdViewBinder {
        /**
         * Copies the loaded ad data onto the views from the finder, skipping any view the layout
         * does not provide.
         */
        public static void bind(NativeAdViewFinder nativeAdViewFinder, NativeAdData nativeAdData) {

            FrameLayout adIconContainer = nativeAdViewFinder.getIconFrame();
            ImageView adIconView = nativeAdViewFinder.getIconView();
            View adMediaViewContainer = nativeAdViewFinder.getMediaViewContainer();
            TextView adHeadlineView = nativeAdViewFinder.getHeadlineView();
            View adCallToActionView = nativeAdViewFinder.getCallToActionView();
            TextView adPriceView = nativeAdViewFinder.getPriceView();

            // The icon frame is shown for any icon kind other than None, even before the image
            // itself is set.
            boolean supportsAdIcon = !(nativeAdData.getAdIcon() instanceof NativeAdData.AdIconContainer.None);

            if (adIconContainer != null) {
                adIconContainer.setVisibility(supportsAdIcon ? View.VISIBLE : View.GONE);
            }

            if (adIconView != null) {
                // Resetting to resource 0 clears the image so a URI load does not briefly show
                // stale content.
                adIconView.setImageResource(0);
                NativeAdData.AdIconContainer adIconContainer2 = nativeAdData.getAdIcon();

                if (adIconContainer2 instanceof NativeAdData.AdIconContainer.AdIconDrawable) {
                    adIconView.setImageDrawable(((NativeAdData.AdIconContainer.AdIconDrawable) adIconContainer2).getDrawable());
                    adIconView.setVisibility(View.VISIBLE);
                } else if (adIconContainer2 instanceof NativeAdData.AdIconContainer.AdIconUri) {
                    Uri iconUri = ((NativeAdData.AdIconContainer.AdIconUri) adIconContainer2).getUri();
                    Picasso.get()
                            .load(iconUri)
                            .into(adIconView);

                    adIconView.setVisibility(View.VISIBLE);
                } else {
                    adIconView.setVisibility(View.GONE);
                }
            }

            if (adMediaViewContainer != null) {
                adMediaViewContainer.setVisibility(nativeAdData.getEnableMediaView() ? View.VISIBLE : View.GONE);
            }

            if (adHeadlineView != null) {
                adHeadlineView.setText(nativeAdData.getHeadline());
            }

            if (adCallToActionView != null) {
                // Only Button call-to-action views get text; other view types are left as
                // inflated.
                if (adCallToActionView instanceof Button) {
                    ((Button) adCallToActionView).setText(nativeAdData.getCallToAction());
                }
            }

            if (adPriceView != null) {
                String adPrice = nativeAdData.getAdPrice();

                adPriceView.setText(adPrice);
                // A null or empty price hides the view rather than leaving a blank line in the
                // layout.
                if (adPrice == null || adPrice.length() == 0) {
                    adPriceView.setVisibility(View.GONE);
                }
            }
        }
    }
}

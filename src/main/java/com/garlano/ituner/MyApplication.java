package com.garlano.ituner;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.garlano.coreprovider.billing.BillingModule;
import com.garlano.coreprovider.consent.AdsConsentModule;
import com.garlano.coreprovider.consent.HuaweiAdsConsentModule;
import com.garlano.gamesapi.GamesRepositoryFactory;
import com.garlano.gamesapi.repository.GamesRepository2;
import com.garlano.ituner.analytics2.AnalyticsManager2;
import com.garlano.ituner.analytics2.AnalyticsManagerProvider;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.appunlock.AppUnlockRepository;
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl;
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl;
import com.garlano.ituner.media.service2.dependencies.volume.SystemSettingsContentObserver;
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository;
import com.garlano.ituner.usagetracker.AppUsageTrackerLifecycleObserver;
import com.garlano.ituner.usagetracker.AppUsageTrackerModule;
import com.garlano.ituner.usagetracker.AppUsageTrackerModuleImpl;
import com.garlano.ituner.usecases.volume.UserVolumeChangedUseCase;
import com.garlano.ituner.utils.UIUtils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.MetadataAPI;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tordato.countryradios.CountryRadiosBillingSkus;
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig;
import com.tordato.countryradios.remoteconfig.radiotitles.TestRadioTitles;
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipDataParser;

/**
 * The application: creates the modules the screens and services get from it, registers the usage
 * tracker with the process lifecycle and the volume tracker with the system settings, and has the
 * billing module's purchases recorded as the app's unlock (the purchase check itself stays the
 * billing module's).
 */
public class MyApplication extends Application {

    /**
     * Set first thing in onCreate; it is null before that, e.g. for content providers, which are
     * created before Application.onCreate.
     */
    public static MyApplication instance;

    private DaoSession daoSession;
    private AppUsageTrackerModule appUsageTrackerModule;
    private GamesRepository2 gamesRepository;
    private AnalyticsManager2 analyticsManager;
    private HomeTabsRepository homeTabsRepository;
    private BillingModule billingModule;
    private AdsConsentModule adsConsentModule;
    private CountryRadiosUIRemoteConfig uiRemoteConfig;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the modules below; some of them, such as AppSettingsManager's home
        // tabs, reach the app through getInstance().
        instance = this;
        // Must precede every AppSettingsManager.getInstance() call, which throws until init has
        // run.
        AppSettingsManager.init(this);
        UIUtils.applyNightMode(this);
        API.init(this);
        MetadataAPI.init(this, getString(R.string.metadata_api_key));
        appUsageTrackerModule = new AppUsageTrackerModuleImpl();
        gamesRepository = new GamesRepositoryFactory(this, "", "", true).provideRepository();
        analyticsManager = AnalyticsManagerProvider.INSTANCE.getAnalyticsManager(this);
        homeTabsRepository = new HomeTabsRepository(this);
        adsConsentModule = new HuaweiAdsConsentModule(this, getMetadataBundle().getString(getString(R.string.manifest_key_pub_admob_publisher_id), ""));
        // Observes the process lifecycle, so usage sessions follow the whole app going to
        // foreground and background, not single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppUsageTrackerLifecycleObserver(appUsageTrackerModule));
        // notifyForDescendants is true because volume changes arrive on child URIs of
        // Settings.System, which an exact-URI observer would miss.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, new SystemSettingsContentObserver(
                new Handler(Looper.getMainLooper()), this, new UserVolumeChangedUseCase(new CrashReporterImpl())));

        AppUnlockRepository appUnlock = new AppUnlockRepositoryImpl(this);
        billingModule = BillingModule.Companion.getComponent(this, CountryRadiosBillingSkus.INSTANCE.getAPP_UNLOCK_SKUS());
        // Registered before connect, so a purchase reported while connecting or later in the
        // session unlocks the app at once.
        billingModule.addPurchaseListener(appUnlock::purchasedInApp);
        // At connect, the billing module's check of owned purchases decides the outcome: true
        // records the unlock, false goes to purchaseVerificationFailed.
        billingModule.connect(purchased -> {
            if (purchased) {
                appUnlock.purchasedInApp();
            } else {
                appUnlock.purchaseVerificationFailed();
            }
        });
    }

    /**
     * The database session, opened on first use (AppInitService puts the bundled database in place
     * at start).
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = DatabaseManager.createSession(this);
        }
        return daoSession;
    }

    public AppUsageTrackerModule getAppUsageTrackerModule() {
        return appUsageTrackerModule;
    }

    public GamesRepository2 getGamesRepository() {
        return gamesRepository;
    }

    public AnalyticsManager2 getAnalyticsManager() {
        return analyticsManager;
    }

    public HomeTabsRepository getHomeTabsRepository() {
        return homeTabsRepository;
    }

    public BillingModule getBillingModule() {
        return billingModule;
    }

    public AdsConsentModule getAdsConsentModule() {
        return adsConsentModule;
    }

    /**
     * The UI's remote-config settings: the lists' defaults, the grid as wide as its resources say;
     * the session tooltips of remote config's SESSION_TOOLTIPS.
     */
    public synchronized CountryRadiosUIRemoteConfig getUiRemoteConfig() {
        if (uiRemoteConfig == null) {
            uiRemoteConfig = new CountryRadiosUIRemoteConfig(getResources().getInteger(R.integer.v_best_span_total),
                    false, false, TestRadioTitles.TRANSLUCENT_TITLE,
                    TooltipDataParser.INSTANCE.parseRoot(FirebaseRemoteConfig.getInstance().getString("SESSION_TOOLTIPS")));
        }
        return uiRemoteConfig;
    }

    /** The manifest's application meta-data (ad unit ids, billing key), empty when it has none. */
    public Bundle getMetadataBundle() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; callers always get a Bundle.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while it runs; this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Only a connected network counts; one still connecting is treated as unavailable.
        return info != null && info.isConnected();
    }

    public boolean playServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    public boolean isTablet() {
        // 600dp smallest width is the usual tablet threshold. For example, a device at 600dp
        // counts as a tablet, while a phone at 411dp doesn't.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager is treated as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}

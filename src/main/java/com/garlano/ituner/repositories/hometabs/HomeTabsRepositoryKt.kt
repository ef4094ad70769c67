/*
 * Supplies the repository's three data helpers: a server request for home tabs, a JSON copy kept
 * in preferences, and mapping from API shapes to domain types. The request gathers the app
 * codename, country, language, device token and top-stations kind. It then waits up to ten seconds
 * on the API future and reports any problem as a failed Result instead of throwing. The stored
 * copy is written together with a timestamp of when it was saved.
 */
@file:JvmName("HomeTabsRepositoryKt")

package com.garlano.ituner.repositories.hometabs

import android.app.Application
import androidx.core.os.ConfigurationCompat
import com.garlano.coreprovider.android.OSFixes
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

internal fun apiDataSourceGetTabs(
    application: Application,
    topStationsType: HomeTabsRepository.TopStationsType?
): Result<List<APIResponse.HomeTab>> {
    val locale = ConfigurationCompat.getLocales(application.resources.configuration)[0]!!

    val appCodename = AppSettingsManager.appCodename
    val countryCode = Preferences.getDefaultCountryCode()
    val language = OSFixes.localeToSimplifiedString(locale)
    val token = Preferences.getDeviceToken()
    // A null type is sent as "AUTO".
    val topStationsTypeUsed = topStationsType?.rawValue ?: HomeTabsRepository.TopStationsType.AUTO.rawValue

    // Without a device token, no request is made and a failure is returned at once.
    if (token.isEmpty()) {
        val errorMessage = "Device token is null, cannot request home tabs"
        return Result.failure(Throwable(errorMessage))
    }

    // The log records only whether the codename is empty, not the values themselves.
    FirebaseCrashlytics.getInstance()
        .log("Will call getHomeTabs() (deviceToken.isEmpty=false, appCodename.isEmpty=${appCodename.isEmpty()})")

    val homeTabsFuture = API.getHomeTabs(appCodename, countryCode, language, token, topStationsTypeUsed)

    return try {
        // A timeout or an error from the future lands in the catch below.
        val response = homeTabsFuture.get(10, TimeUnit.SECONDS)

        if (response != null) {
            Result.success(response.tabs)
        } else {
            val errorMessage = "Home tabs are null, reason unknown"
            Result.failure(Throwable(errorMessage))
        }
    } catch (error: Throwable) {
        // Only errors that API flags are sent to Crashlytics, but every error is returned as a
        // failure.
        if (API.shouldReportFutureException(error)) {
            FirebaseCrashlytics.getInstance().recordException(
                RuntimeException("Error making home tabs request", error)
            )
        }
        Result.failure(error)
    }
}

internal fun cacheDataSourceGetTabs(application: Application): List<APIResponse.HomeTab>? {
    // The anonymous TypeToken subclass keeps the generic element type, so Gson builds HomeTab
    // objects rather than maps.
    val type = object : TypeToken<List<APIResponse.HomeTab>>() {}
    val serializedTabs = PreferencesHelpers.getStringSetting(application, R.string.pref_key_home_config, "")
    return Gson().fromJson(serializedTabs, type.type)
}

internal fun cacheDataSourceSetTabs(application: Application, tabs: List<APIResponse.HomeTab>) {
    val serializedTabs = Gson().toJson(tabs)
    PreferencesHelpers.setStringSetting(application, R.string.pref_key_home_config, serializedTabs)
    // Saves the write time in epoch milliseconds next to the JSON.
    PreferencesHelpers.setLongSetting(application, R.string.pref_key_home_config_last_loaded_at, System.currentTimeMillis())
}

/**
 * The server key becomes the domain type. A null tabItems gives an empty list, and items that map
 * to null are dropped.
 */
internal fun APIResponse.HomeTab.toDomain() = HomeTabInfo(
    name = this.name,
    type = this.key,
    items = this.tabItems?.mapNotNull { it.toDomain() } ?: emptyList()
)

/**
 * radioId takes precedence, so an item with both a radio and a podcast becomes RadioData. An item
 * with neither yields null.
 */
private fun APIResponse.HomeTabItem.toDomain(): HomeTabPlayableInfo? = if (this.radioId != null) {
    HomeTabPlayableInfo.RadioData(this.radioId!!)
} else if (this.podcast != null) {
    HomeTabPlayableInfo.PodcastData(this.podcast!!)
} else {
    null
}

// Stand-in for the Zenvovel SDK's app-info payload (not in the tree), as AppInfoCollector fills it.
package com.zenvovel.ads.data2

import com.google.gson.annotations.SerializedName

internal data class AppInfo(
    @SerializedName("bundleId") val bundleId: String,
    @SerializedName("capabilities") val capabilities: Capabilities,
    @SerializedName("gdprConsent") val gdprConsent: Boolean,
    @SerializedName("permissions") val permissions: List<String>,
    @SerializedName("sdkVersion") val sdkVersion: String?,
    @SerializedName("versionCode") val versionCode: Long?,
    @SerializedName("versionName") val versionName: String?
)

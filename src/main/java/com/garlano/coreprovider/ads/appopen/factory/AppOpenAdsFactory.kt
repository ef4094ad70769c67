package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

abstract class AppOpenAdsFactory(val configurations: List<SimpleAdsConfiguration>, val defaultNetworksOrder: List<String>) {

    /**
     * The initial value is the default order as given and skips validation; only later assignments
     * are filtered against the configurations.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            // An empty result falls back to the default order, so a bad remote order never leaves
            // the factory with nothing to try.
            field = validateNetworksOrder(value)
        }

    init {
        // This loop has no effect: a missing configuration just continues, so a default order
        // naming unknown networks is accepted.
        for (nickname in defaultNetworksOrder) {
            configurations.find { it.nickname == nickname } ?: continue
        }
    }

    /**
     * Keeps only the networks of the given order that have a matching configuration.
     * Returns the default network order when the given order is empty or none of its networks remain.
     */
    private fun validateNetworksOrder(networksOrder: List<String>): List<String> {
        if (networksOrder.isEmpty()) {
            return defaultNetworksOrder
        }
        val isValid = networksOrder.filter { networkNickname ->
            configurations.any { it.nickname == networkNickname }
        }
        return isValid.ifEmpty { defaultNetworksOrder }
    }

    @Throws(IllegalArgumentException::class)
    abstract fun create(nickname: String): AppOpenAdBase

    /**
     * Returns Nothing, so it can stand as a branch of a when expression in create.
     */
    fun throwNotSupported(configuration: SimpleAdsConfiguration): Nothing {
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")
    }

}

/*
 * Callbacks for the outcome of a network reachability check.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

interface ReachabilityListener {
    fun onNetworkUnreachable()
    fun onNetworkReachable()
}

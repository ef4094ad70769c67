/*
 * Runs a reachability check and reports the result to a listener.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

interface ReachabilityVerifier {
    fun verify(listener: ReachabilityListener)
}

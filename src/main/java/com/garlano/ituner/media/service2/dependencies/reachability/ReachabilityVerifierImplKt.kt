/*
 * Holds the log tag, a check timeout in seconds and two host names for reachability checks.
 */
@file:JvmName("ReachabilityVerifierImplKt")

package com.garlano.ituner.media.service2.dependencies.reachability

val TAG: String = ReachabilityVerifierImpl::class.java.simpleName

const val VERIFICATION_TIMEOUT_SECONDS: Long = 5

const val GOOGLE_ADDRESS = "google.com"
const val BAIDU_ADDRESS = "baidu.com"

/*
 * Holds the log tag shared by the quality reporter.
 */
@file:JvmName("StreamQualityReporterImplKt")

package com.garlano.ituner.media.service2.dependencies.quality

val TAG: String = StreamQualityReporterImpl::class.java.simpleName

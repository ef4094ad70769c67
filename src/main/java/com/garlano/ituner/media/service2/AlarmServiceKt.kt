@file:JvmName("AlarmServiceKt")

package com.garlano.ituner.media.service2

/**
 * Log tag for AlarmService.
 */
private val TAG: String = AlarmService::class.java.simpleName

/**
 * Notification channel id shared by channel creation and the notification builder.
 */
const val CHANNEL_ID = "AlarmChannel"

/*
 * Holds the notification channel id that AlarmService uses both when creating its channel and when
 * building its notification.
 */
@file:JvmName("AlarmServiceKt")

package com.garlano.ituner.media.service2

const val CHANNEL_ID = "AlarmChannel"

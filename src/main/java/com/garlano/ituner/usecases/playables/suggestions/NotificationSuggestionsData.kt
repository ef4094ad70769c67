package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.mytuner.dataprovider.db.objects.Radio

/** The four stations the suggestions notification shows, and when to show it. */
data class NotificationSuggestionsData(
    val scheduleDelaySeconds: Int,
    val radio1: Radio,
    val radio2: Radio,
    val radio3: Radio,
    val radio4: Radio,
)

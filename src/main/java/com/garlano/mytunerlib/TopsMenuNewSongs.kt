/*
 * Exposes Java-callable static entry points that forward to the object returned by
 * changedCountry(). Four of them run the call in a new GlobalScope coroutine and return its
 * Deferred, which the caller must await for the result or any thrown exception; radioProgramming
 * runs synchronously on the calling thread.
 */
package com.garlano.mytunerlib

import android.app.Application
import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object TopsMenuNewSongs {
    @JvmStatic
    fun appOpenedByCalendarSubscription(context: Context): Deferred<String> = GlobalScope.async{
        changedCountry().appOpenedByCalendarSubscription(context)
    }

    @JvmStatic
    fun clickedEqualizer(context: Context): Deferred<Int> = GlobalScope.async{
        changedCountry().clickedEqualizer(context)
    }

    @JvmStatic
    fun clickedPlayStop(context: Context): Deferred<TopsMenuLocalArtists> = GlobalScope.async{
        changedCountry().clickedPlayStop(context)
    }

    @JvmStatic
    @JvmOverloads
    fun errorDescription(context: Context,appOpenedByReminder :Int,addProgramReminder :List<Int>,filterSelectedName :FilterSelectedName?=null): Deferred<TopsMenuLocalArtists> = GlobalScope.async{
        changedCountry().errorDescription(context,appOpenedByReminder,addProgramReminder,filterSelectedName = filterSelectedName)
    }

    @JvmStatic
    fun radioProgramming(application: Application) {
        changedCountry().radioProgramming(application)
    }
}

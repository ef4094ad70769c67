package com.garlano.ituner.usecases.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.UserLocation

/**
 * The newest location the device already knows from any of its providers, without asking for a
 * new fix; null while the user has not allowed location or no provider has one.
 */
object GetLastLocationAny {

    operator fun invoke(): UserLocation? {
        val context: Context = MyApplication.getInstance()
        // Either coarse or fine permission is enough; only both missing returns null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Enabled providers only; each may have no fix, and the newest by time wins.
        val newest = manager.getProviders(true)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return null
        // Only latitude and longitude are kept.
        return UserLocation(newest.latitude, newest.longitude)
    }
}

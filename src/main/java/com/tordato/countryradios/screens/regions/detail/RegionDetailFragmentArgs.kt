package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/** The region detail's navigation arguments (`regionDetailFragment` in cr_nav_main), as Safe Args makes them. */
public data class RegionDetailFragmentArgs(
  public val argRegionId: Long,
  public val argRegionName: String
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // The keys must match the ones fromBundle reads and the argument names of the destination.
    result.putLong("argRegionId", this.argRegionId)
    result.putString("argRegionName", this.argRegionName)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): RegionDetailFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.setClassLoader(RegionDetailFragmentArgs::class.java.classLoader)
      val __argRegionId : Long
      // A missing id throws instead of falling back to getLong's 0.
      if (bundle.containsKey("argRegionId")) {
        __argRegionId = bundle.getLong("argRegionId")
      } else {
        throw IllegalArgumentException("Required argument \"argRegionId\" is missing and does not have an android:defaultValue")
      }
      val __argRegionName : String?
      if (bundle.containsKey("argRegionName")) {
        __argRegionName = bundle.getString("argRegionName")
        // A name key holding null throws, because argRegionName is non-null.
        if (__argRegionName == null) {
          throw IllegalArgumentException("Argument \"argRegionName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"argRegionName\" is missing and does not have an android:defaultValue")
      }
      return RegionDetailFragmentArgs(__argRegionId, __argRegionName)
    }
  }
}

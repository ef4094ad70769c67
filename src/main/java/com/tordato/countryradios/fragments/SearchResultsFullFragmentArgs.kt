package com.tordato.countryradios.fragments

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/** Navigation Safe Args arguments of searchResultsFullFragment (res/xml/cr_nav_main.xml), as the plugin generates them. */
public data class SearchResultsFullFragmentArgs(
  public val contentType: Int,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("contentType", this.contentType)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SearchResultsFullFragmentArgs {
      // The class loader is set before any read, as the Bundle requires for custom types.
      bundle.setClassLoader(SearchResultsFullFragmentArgs::class.java.classLoader)
      val __contentType : Int
      // There is no default value, so a missing key throws instead of getInt quietly giving 0.
      if (bundle.containsKey("contentType")) {
        __contentType = bundle.getInt("contentType")
      } else {
        throw IllegalArgumentException("Required argument \"contentType\" is missing and does not have an android:defaultValue")
      }
      return SearchResultsFullFragmentArgs(__contentType)
    }
  }
}

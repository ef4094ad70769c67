package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable
import kotlin.jvm.JvmStatic

/** The podcast detail's navigation argument (`podcastDetailFragment` in cr_nav_main), as Safe Args makes it. */
public data class PodcastDetailFragmentArgs(
  public val argPodcast: Podcast
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PodcastDetailFragmentArgs {
      // Lets the bundle find the Podcast class when it unparcels the argument.
      bundle.setClassLoader(PodcastDetailFragmentArgs::class.java.classLoader)
      val __argPodcast : Podcast?
      if (bundle.containsKey("argPodcast")) {
        // Podcast comes out of the bundle only if it is Parcelable or Serializable. Otherwise
        // reading the arguments throws.
        if (Parcelable::class.java.isAssignableFrom(Podcast::class.java) ||
            Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
          __argPodcast = bundle.get("argPodcast") as Podcast?
        } else {
          throw UnsupportedOperationException(Podcast::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key holding null and a missing key both throw IllegalArgumentException.
        if (__argPodcast == null) {
          throw IllegalArgumentException("Argument \"argPodcast\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"argPodcast\" is missing and does not have an android:defaultValue")
      }
      return PodcastDetailFragmentArgs(__argPodcast)
    }
  }
}

package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.radios.tr.R
import java.io.Serializable

/** Navigation Safe Args directions of searchFragment (res/xml/cr_nav_main.xml), as the plugin generates them. */
public class SearchFragmentDirections private constructor() {
  /**
   * Private; made only through the companion's functions.
   */
  private data class ActionSearchFragmentToPodcastDetailFragment(
    public val argPodcast: Podcast,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_searchFragment_to_podcastDetailFragment

    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The podcast is put as Parcelable when Podcast is one, else as Serializable. Otherwise
        // reading the arguments throws. The "argPodcast" key must match the destination's
        // argument.
        if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putParcelable("argPodcast", this.argPodcast as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putSerializable("argPodcast", this.argPodcast as Serializable)
        } else {
          throw UnsupportedOperationException(Podcast::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionToSearchResultsFullFragment(
    public val contentType: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_to_searchResultsFullFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // contentType: 1 for stations, 2 for podcasts.
        result.putInt("contentType", this.contentType)
        return result
      }
  }

  public companion object {
    public fun actionSearchFragmentToPodcastDetailFragment(argPodcast: Podcast): NavDirections =
        ActionSearchFragmentToPodcastDetailFragment(argPodcast)

    public fun actionToSearchResultsFullFragment(contentType: Int): NavDirections =
        ActionToSearchResultsFullFragment(contentType)
  }
}

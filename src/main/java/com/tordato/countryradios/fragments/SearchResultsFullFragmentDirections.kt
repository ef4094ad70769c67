package com.tordato.countryradios.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.radios.tr.R
import java.io.Serializable

/** Navigation Safe Args directions of searchResultsFullFragment (res/xml/cr_nav_main.xml), as the plugin generates them. */
public class SearchResultsFullFragmentDirections private constructor() {
  private data class ActionSearchResultsFullFragmentToPodcastDetailFragment(
    public val argPodcast: Podcast,
  ) : NavDirections {
    /**
     * This must match the action id in the navigation graph, or navigate() fails.
     */
    public override val actionId: Int = R.id.action_searchResultsFullFragment_to_podcastDetailFragment

    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // Parcelable is tried before Serializable, so a type that is both goes in as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putParcelable("argPodcast", this.argPodcast as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putSerializable("argPodcast", this.argPodcast as Serializable)
        } else {
          // This is reached only if Podcast implements neither, and it fails when arguments is
          // read.
          throw UnsupportedOperationException(Podcast::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    public fun actionSearchResultsFullFragmentToPodcastDetailFragment(argPodcast: Podcast): NavDirections =
        ActionSearchResultsFullFragmentToPodcastDetailFragment(argPodcast)
  }
}

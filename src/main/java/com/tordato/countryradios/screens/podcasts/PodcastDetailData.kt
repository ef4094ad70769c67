package com.tordato.countryradios.screens.podcasts

import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode

/** What the podcast detail shows below its header. */
data class PodcastDetailData(val description: String?, val episodes: List<PodcastEpisode>)

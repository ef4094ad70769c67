/*
 * Keeps an in-memory cache of podcasts and their episodes, filled from the network API and, for
 * single podcasts, from the local database. All public instance methods are synchronized on the
 * single shared instance, so network calls and cache updates run one at a time. Episode lists are
 * stamped with their podcast's id and artwork, and lookups of unknown podcasts add database hits
 * to the in-memory list.
 */
package com.garlano.ituner.repositories;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PodcastsRepository {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static PodcastsRepository sharedInstance = new PodcastsRepository();

    /**
     * Episode lists keyed by podcast id; a key is only added after a successful download.
     */
    public HashMap<Long, List<PodcastEpisode>> episodes;
    public List<Podcast> podcasts;

    public PodcastsRepository() {
        this.podcasts = new ArrayList<>(32);
        this.episodes = new HashMap<>(4);
    }

    public static PodcastsRepository getInstance() {
        return sharedInstance;
    }

    /**
     * Always goes to the network; if the download returns null, the previous list is kept, so
     * callers get stale data instead of null.
     */
    public synchronized List<Podcast> getPodcasts(String countryCode) {
        List<Podcast> downloaded = API.getPodcasts(countryCode);
        if(downloaded != null) {
            this.podcasts = downloaded;
        }

        return this.podcasts;
    }

    public synchronized List<PodcastEpisode> getEpisodesForPodcast(long podcastId, boolean force) {
        // A cached list is returned unless force is set, and a failed download with force still
        // leaves the old cache entry in place.
        if(!force && this.episodes.containsKey(podcastId)) {
            return this.episodes.get(podcastId);
        }

        List<PodcastEpisode> downloaded = API.getPodcastEpisodes(podcastId);
        if(downloaded == null)
            return null;

        // Episodes get the podcast's id and artwork only if the podcast is found in memory or in
        // the database.
        Podcast associatedPodcast = findPodcastWithId(podcastId);
        if(associatedPodcast != null) {
            for (PodcastEpisode podcastEpisode : downloaded) {
                podcastEpisode.setPodcastData(associatedPodcast.getId(),
                        associatedPodcast.getArtworkUrl());
            }
        }

        this.episodes.put(podcastId, downloaded);
        return downloaded;
    }

    /**
     * Reads only the cache and never downloads, so it returns null until getEpisodesForPodcast has
     * loaded that podcast.
     */
    public synchronized PodcastEpisode getLocalEpisode(long episodeId, long podcastId) {
        List<PodcastEpisode> podcastEpisodes = this.episodes.get(podcastId);
        if(podcastEpisodes == null)
            return null;

        return findEpisodeWithId(episodeId, podcastEpisodes);
    }

    public synchronized Podcast getLocalPodcast(long podcastId) {
        return findPodcastWithId(podcastId);
    }

    /**
     * Linear scan that returns the first episode whose id matches.
     */
    public static PodcastEpisode findEpisodeWithId(long episodeId, List<PodcastEpisode> toIterate) {
        for(PodcastEpisode episode : toIterate) {
            if(episode.mId == episodeId) {
                return episode;
            }
        }
        return null;
    }

    private Podcast findPodcastWithId(long podcastId) {
        if(this.podcasts != null)
            for(Podcast podcast : this.podcasts) {
                if(podcast.getId() == podcastId) {
                    return podcast;
                }
            }

        // Then, try with the DAO
        Podcast mPodcast = Podcast.get(MyApplication.getInstance().getDaoSession(),
                podcastId);
        // A database hit with no description takes it from the API cache; any exception, such as a
        // missing cache entry, is ignored and the description stays null.
        if(mPodcast != null) {
            if (mPodcast.getDescription() == null) {
                try {
                    mPodcast.mDescription = API.sPodcastCache.get(podcastId).mDescription;
                } catch (Exception e) {
                    // Nothing to do
                }
            }
            // Appending makes the next lookup a list hit, until getPodcasts replaces the whole
            // list.
            this.podcasts.add(mPodcast);
        }
        return mPodcast;
    }
}

package com.garlano.mytuner.dataprovider.api;

import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gson response models for the API. Most types extend BaseResponse, so each such reply also
 * exposes error_code and error_message next to its own payload. The other types are elements
 * nested inside those replies. A few carry small helpers that judge whether a decoded item is
 * usable.
 */
public class APIResponse
{
	public static class BaseResponse
	{
		/**
		 * A primitive int, so a reply without error_code decodes to 0.
		 */
		@SerializedName("error_code")
		public int mErrorCode;

		@SerializedName("error_message")
		public String mErrorMessage;
	}

	public static class AppBanner
	{
		@SerializedName("id")
		public long mId;

		@SerializedName("image_url")
		public String mImageUrl;

		@SerializedName("link")
		public String mLink;
	}


	public static class AppSettings extends BaseResponse
	{
		@SerializedName("settings")
		public AppSettingsValues mSettings;
	}

	public static class AppSettingsValues
	{
		/**
		 * The dotted names are matched as literal keys of the settings object, not as nested
		 * paths.
		 */
		@SerializedName("rater.zapping_count")
		public int mRaterZappingCount;
		@SerializedName("rater.minimum_sessions")
		public int mRaterMinimumSessions;
		/**
		 * Declared as an int rather than a boolean, so the JSON must give a number here.
		 */
		@SerializedName("rater.enabled")
		public int mRaterEnabled;
	}

	public static class Geolocation extends BaseResponse
	{
		@SerializedName("country_code")
		public String mCountryCode;

		@SerializedName("geolocation_codes")
		public String[] mCodes;

		@SerializedName("latitude")
		public double mLatitude;

		@SerializedName("longitude")
		public double mLongitude;
	}

	public static class Favorites extends BaseResponse
	{
		@SerializedName("favorites_timestamp")
		public long mTimestamp;

		@SerializedName("favorites")
		public List<FavoritesElement> mFavorites;
	}

	/**
	 * One favorite entry with several id fields. Numeric ids absent from the JSON stay 0, and
	 * absent strings stay null.
	 */
	public static class FavoritesElement
	{
		@SerializedName("radio")
		public long mRadioId;

		@SerializedName("country_code")
		public String mCountryCode;

		@SerializedName("music")
		public long mMusicId;

		@SerializedName("app_music")
		public long mBundledMusicId;

		@SerializedName("podcast")
		public long mPodcastId;

		@SerializedName("achievement")
		public String mAchievement;

		@SerializedName("timestamp")
		public long mTimestamp;
	}

	public static class Login extends BaseResponse
	{
		@SerializedName("user_token")
		public String mUserToken;
	}

	public static class Charts extends BaseResponse
	{
		@SerializedName("tops")
		public List<ChartsSong> mSongs;
	}

	public static class ChartsSong
	{
		/**
		 * A boxed Long, so a missing song_id decodes to null rather than 0.
		 */
		@SerializedName("song_id")
		public Long mSongId;

		@SerializedName("name")
		public String mTitle;

		@SerializedName("artist_display_name")
		public String mArtist;

		@SerializedName("artwork_url")
		public String mArtwork;

		@SerializedName("preview_url")
		public String mPreviewUrl;
	}
	public static class Metadata extends BaseResponse
	{
		/**
		 * Starts as an empty list. Gson builds this type through its implicit no-arg constructor,
		 * so a reply without radios_metadata leaves the list empty instead of null.
		 */
		@SerializedName("radios_metadata")
		public List<RadioMetadata> radiosMetadata = new ArrayList<>();

	}
	public static class RadioList extends BaseResponse
	{
		@SerializedName("radios")
		public Long[] mRadioIds;

	}

	public static class RegisterDevice extends BaseResponse
	{
		@SerializedName("device_token")
		public String mDeviceToken;
	}

	public static class Search extends BaseResponse
	{
		@SerializedName("search_results")
		public List<SearchResult> mSearchResults;
	}

	public static class SearchResult
	{
		@SerializedName("type")
		public String mType;

		/**
		 * A boxed Long that can be null; the APIPodcast constructor below maps null to 0.
		 */
		@SerializedName("id")
		public Long mId;

		@SerializedName("name")
		public String mName;

		@SerializedName("artist_name")
		public String mArtistName;

		@SerializedName("artwork_url")
		public String mArtworkUrl;

		/**
		 * True only for a non-null, non-empty name. For example, a result with name "" is
		 * rejected.
		 */
		public boolean isValidPodcast()
		{
			return (mName != null && !mName.isEmpty());
		}
	}

	public static class Home extends BaseResponse
	{
		@SerializedName("tabs")
		public List<HomeTab> mTabs;

		public List<HomeTab> getTabs() { return mTabs; }
	}

	public static class HomeTab
	{
		@SerializedName("key")
		public String mKey;

		@SerializedName("name")
		public String mName;

		@SerializedName("list")
		public List<HomeTabItem> mTabItems;

		public String getKey() { return mKey; }

		public String getName() { return mName; }

		public List<HomeTabItem> getTabItems() { return mTabItems; }

	}

	public static class HomeTabItem
	{
		@SerializedName("radio")
		public Long mRadioId;

		@SerializedName("podcast")
		public APIPodcast mPodcast;

		public Long getRadioId() { return mRadioId; }

		public APIPodcast getPodcast() { return mPodcast; }
	}

	/**
	 * A podcast as the API gives it (home tabs, search).
	 */
	public static class APIPodcast extends Podcast
	{
		public APIPodcast() {}

		public APIPodcast(SearchResult result)
		{
			// A null id becomes 0L. The other fields are copied as they are, and the third Podcast
			// argument is passed as null.
			super(result.mId != null ? result.mId : 0L, result.mName, null, result.mArtistName, result.mArtworkUrl);
		}

		public String getArtistName() { return getArtist(); }
	}

	public static class PodcastTops extends BaseResponse
	{
		@SerializedName("tops")
		public List<Podcast> mPodcasts;
	}

	public static class PodcastInfo extends BaseResponse
	{
		@SerializedName("podcast")
		public Podcast mPodcast;

	}

	public static class PodcastEpisodes extends BaseResponse
	{
		@SerializedName("episodes")
		public List<PodcastEpisode> mEpisodes;

	}

	public static class PodcastsRelated extends BaseResponse
	{
		@SerializedName("podcasts")
		public List<Podcast> mPodcasts;

	}

	public static class CheckAppInvites extends BaseResponse
	{
		@SerializedName("invite_accepted")
		public boolean mInviteAccepted;

	}

	public static class RadioMetadata
	{
		@SerializedName("radio_id")
		public int radioId;

		@SerializedName("metadata")
		public String metadata;

		@SerializedName("itunes_song_id")
		public Long itunesSongId;

		@SerializedName("preview_url")
		public String previewUrl;

		@SerializedName("track_name")
		public String trackName;

		@SerializedName("artwork_url_large")
		public String artworkUrlLarge;

		@SerializedName("artwork_url_small")
		public String artworkUrlSmall;


		@SerializedName("artist_name")
		public String artistName;

		@SerializedName("no_metadata_available")
		public boolean noMetadataAvailable;

		/**
		 * Needs both conditions: the no_metadata_available flag must be false and the metadata
		 * text must be non-empty. For example, a false flag with metadata "" still gives false.
		 */
		public boolean isPlayingMusic()
		{
			return ((!noMetadataAvailable)&&(metadata != null && !metadata.isEmpty()));
		}

		public boolean isValid()
		{
			// Checks only these five fields. artworkUrlSmall and metadata may still be null when
			// this returns true.
			return itunesSongId != null && trackName != null && artistName != null && artworkUrlLarge != null && previewUrl != null;
		}

		@Override
		public String toString()
		{
			return String.format(Locale.US, "noMetadataAvailable => %s; artist => %s; => track => %s",
					noMetadataAvailable,
					artistName,
					trackName);
		}
	}
}

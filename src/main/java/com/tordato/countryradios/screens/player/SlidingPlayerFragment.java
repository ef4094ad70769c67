/*
 * Drives a sliding now-playing panel from a media browser connection to MediaService2. Calling
 * connect in onStart yields a media controller. The connection and data listeners then call
 * updateUI, refreshTotalDuration and showCoverAndReloadNativeAd to redraw titles, artwork,
 * favorite state, play button and layout. A ProgressHandler ticks every 100 ms while playing,
 * extrapolating the position from lastPlaybackState into the elapsed text and seek bar, while
 * mTouchingProgressSeekbar and mIsSeeking keep user drags from being overwritten. For free users a
 * delayed handler loop flips between the cover art and a native ad, and the listeners, volume
 * observer and connection attached in onStart are released in onStop.
 */
package com.tordato.countryradios.screens.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.garlano.coreprovider.billing.BillingModule;
import com.garlano.coreprovider.cast.GoogleCastMediaButton;
import com.garlano.coreprovider.consent.AdsConsentModule;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.ad.natives.AdvancedNativeAd;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.ituner.repositories.PodcastsRepository;
import com.garlano.ituner.utils.Utils;
import com.garlano.ituner.utils.picasso.transformations.BlurTransformation;
import com.garlano.mytuner.dataprovider.db.objects.Music;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.countryradios.screens.preferences.SettingsDialogActivity;
import com.tordato.radios.tr.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class SlidingPlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host context; onAttach picks it up and the close button calls closePanel
     * on it.
     */
    public interface SlidingPanelActionListener {
        void closePanel();
    }

    /**
     * Null unless the attached context implements the interface, and cleared again in onDetach, so
     * the close branch checks it first.
     */
    public SlidingPanelActionListener mListener;

    /**
     * Set in onConnected and cleared in onDisconnected; queueNextRefresh, updateUI and the click
     * branches return early while it is null.
     */
    public MediaControllerCompat mediaController;
    /**
     * Latest state reported by the service, kept so progress ticks can extrapolate the position
     * between reports.
     */
    public PlaybackStateCompat lastPlaybackState;

    /**
     * URL last loaded into the blurred background; updateUI skips reloading when the new URL
     * matches it.
     */
    public String mBackgroundImageUrl = "";
    /**
     * Runs the delayed ad and cover flip loop on the looper of the thread that creates the
     * fragment.
     */
    public Handler mAdsAnimationHandler = new Handler();
    /**
     * Message 1 is a progress tick: it extrapolates the position, updates the elapsed text and
     * seek bar, then asks queueNextRefresh for the next tick, so the loop lasts only as long as
     * that method keeps rescheduling.
     */
    public static class ProgressHandler extends Handler {
        /**
         * Holds the fragment weakly so a queued delayed message does not keep it reachable.
         */
        public WeakReference<SlidingPlayerFragment> mSlidingPlayerFragment;

        public ProgressHandler(SlidingPlayerFragment fragment) {
            mSlidingPlayerFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected the message is dropped and no further tick is
            // queued.
            final SlidingPlayerFragment playerFragment = mSlidingPlayerFragment.get();
            if (playerFragment != null) {
                switch (msg.what) {
                    case 1:
                        if (playerFragment.lastPlaybackState != null) {
                            // Position advances by wall time since the report times playback
                            // speed: a report of 10000 ms made 2500 ms ago at speed 1.0 gives
                            // 12500 ms, while at speed 0 it stays at 10000.
                            long timePassedSinceLastUpdate = SystemClock.elapsedRealtime() - playerFragment.lastPlaybackState.getLastPositionUpdateTime();
                            long position = playerFragment.lastPlaybackState.getPosition() + (long)((float)timePassedSinceLastUpdate * playerFragment.lastPlaybackState.getPlaybackSpeed());
                            long bufferedInMs = playerFragment.lastPlaybackState.getBufferedPosition();

                            // While the user drags or a seek is pending, mElapsed holds the
                            // dragged value, so the extrapolated position is not written over it.
                            if (!playerFragment.mTouchingProgressSeekbar && !playerFragment.mIsSeeking) {
                                playerFragment.mElapsed = position;
                            }

                            // Only positions strictly inside the known duration are drawn; with
                            // mDuration at 0 for a non-seekable item, only the buffer bar is
                            // reset.
                            if (playerFragment.mElapsed > 0 && playerFragment.mElapsed < playerFragment.mDuration) {
                                String elapsedText = Utils.makeTimeString(playerFragment.getActivity(), playerFragment.mElapsed / 1000);
                                playerFragment.mTvElapsed.setText(elapsedText);
                                playerFragment.mSbProgress.setProgress((int) playerFragment.mElapsed);
                                playerFragment.mSbProgress.setSecondaryProgress((int) bufferedInMs);
                            } else {
                                playerFragment.mSbProgress.setSecondaryProgress(0);
                            }
                        }
                        // Rescheduled even when no state is held yet; queueNextRefresh ends the
                        // loop once playback is no longer playing.
                        playerFragment.queueNextRefresh(100);
                        break;
                }
            }
        }
    }
    /**
     * Bound to the creating thread's looper; refreshTotalDuration clears all its pending messages.
     */
    public final ProgressHandler mProgressHandler = new ProgressHandler(this);

    /**
     * Set when a seek is sent on release of the progress bar and cleared by the next playback
     * state report.
     */
    public boolean mIsSeeking = false;

    /**
     * True between touch start and touch stop on the progress bar.
     */
    public boolean mTouchingProgressSeekbar;
    /**
     * Position and duration in milliseconds; -1 until refreshTotalDuration first resets them to 0.
     */
    public long mElapsed = -1;
    public long mDuration = -1;

    /**
     * Created in onCreateView, connected in onStart and disconnected in onStop.
     */
    public MyMediaBrowserConnection mediaBrowserConnection;

    public View mSpaceTop;
    public View mSpaceBottom;

    public TextView mTvDuration;
    public TextView mTvElapsed;
    public TextView mTvDetailTitle;
    public TextView mTvDetailSubtitle;
    public TextView mTvMusicTitle;
    public ImageButton mIbDetailPlay;
    public ImageButton mIbDetailClose;

    public ImageButton mIbDetailShare;

    public ImageButton mIbAlarm;
    public ImageButton mIbStationFav;

    public View mRlProgressContainer;
    public View mRlSongInfo;
    public AdvancedNativeAd mAdvancedNativeAd;
    public View mIvDetailPlayWrapper;
    public ImageView mIvStation;
    public ImageView mIvArtwork;

    public ImageView mIvBlurredBg;

    public SeekBar mSbVolume;
    public SeekBar mSbProgress;

    public AudioManager mAudioManager;

    /**
     * Loaded once in onStart and reused by Picasso as placeholder and error image.
     */
    public Drawable mPlaceholderDrawable;

    public BillingModule billingModule;
    public AdsConsentModule adsConsentModule;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SlidingPanelActionListener) {
            mListener = (SlidingPanelActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onClick(View v) {

        Context context = getContext();
        int id = v.getId();
        if (id == R.id.ib_sp_icon_close) {
            if (mListener != null) {
                mListener.closePanel();
            }
        } else if (id == R.id.ib_sp_detail_play) {
            // An interstitial is requested on every play or pause tap, before the toggle is sent.
            AdManager.getInstance().showInterstitialForZapping();

            if (mediaController != null) {
                // Loading counts as playing here, so a tap while buffering sends pause rather than
                // play.
                if (PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState())) {
                    mediaController.getTransportControls().pause();
                } else {
                    mediaController.getTransportControls().play();
                }
            }
        } else if (id == R.id.iv_sp_artwork) {
            if (context != null && mediaController != null && mediaController.getMetadata() != null) {
                MusicMetadata metadata = MapServiceToActivity.toMusicMetadata(mediaController.getMetadata());
                Utils.buySong(context, metadata.getRawMetadata(), metadata.getSong(), metadata.getArtist());
            }
        } else if (v.getId() == R.id.ib_sp_station_share) {
            if (mediaController == null) {
                return;
            }
            // Maps the current metadata back to a stored entity through the DAO session.
            NavigationEntityItem playable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());

            String textToShare = null;
            // Episodes share their parent podcast's title, looked up by podcast id; if that
            // podcast is not stored locally, the text stays null.
            if (playable instanceof PodcastEpisode) {
                Long podcastId = ((PodcastEpisode) playable).getPodcastId();
                Podcast podcast = PodcastsRepository.getInstance().getLocalPodcast(podcastId);
                if (podcast != null) {
                    textToShare = podcast.getTitle(context).toString();
                }
            } else if (playable != null) {
                textToShare = playable.getTitle(context).toString();
            }
            Utils.share(context, textToShare);
        } else if (id == R.id.ib_sp_station_favs) {
            if (mediaController != null) {
                // The service toggles the favorite; the reply is delivered on the main looper, so
                // the button is updated on the UI thread.
                mediaController.sendCommand("COMMAND_TOGGLE_FAVORITE", null, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onReceiveResult(int resultCode, Bundle result) {
                        // A reply arriving after the fragment has detached is ignored.
                        if (isDetached()) {
                            return;
                        }
                        // Only result code 0 carries the new state in the bundle; any other code
                        // leaves the button unchanged.
                        if (resultCode == 0) {
                            boolean isNowFavorite = result.getBoolean("COMMAND_VALUE_TOGGLE_FAVORITE");
                            updateFavoriteButton(isNowFavorite);
                        }
                    }
                });
            }
        } else if (id == R.id.ib_sp_alarm) {
            Intent i = new Intent(getContext(), SettingsDialogActivity.class);
            // Tells the settings dialog which preferences resource to show, here the alarm-only
            // screen.
            i.putExtra("SettingsActivity.EXTRA_PREFERENCES_RES", R.xml.preferences_alarm_only);
            startActivity(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sliding_player_simplified, container, false);

        mRlSongInfo = rootView.findViewById(R.id.song_info_wrapper);
        mRlProgressContainer = rootView.findViewById(R.id.sp_rl_progress_container);
        mAdvancedNativeAd = rootView.findViewById(R.id.rl_native_container);
        mIvStation = rootView.findViewById(R.id.iv_sp_station);
        mIvArtwork = rootView.findViewById(R.id.iv_sp_artwork);
        // Optional views are null-checked, and a click listener is attached only when the view
        // exists in the layout.
        if (mIvArtwork != null) {
            mIvArtwork.setOnClickListener(this);
        }
        mIvDetailPlayWrapper = rootView.findViewById(R.id.ib_sp_detail_play_wrapper);
        mTvDetailTitle = rootView.findViewById(R.id.tv_sp_detail_title);
        mTvDetailSubtitle = rootView.findViewById(R.id.tv_sp_detail_subtitle);
        mTvMusicTitle = rootView.findViewById(R.id.tv_sp_detail_song_title);
        mTvElapsed = rootView.findViewById(R.id.tv_ellapsed);
        mTvDuration = rootView.findViewById(R.id.tv_duration);
        mIbDetailPlay = rootView.findViewById(R.id.ib_sp_detail_play);
        if (mIbDetailPlay != null) {
            mIbDetailPlay.setOnClickListener(this);
        }
        mIbDetailClose = rootView.findViewById(R.id.ib_sp_icon_close);
        if (mIbDetailClose != null) {
            mIbDetailClose.setOnClickListener(this);
        }
        mIbDetailShare = rootView.findViewById(R.id.ib_sp_station_share);
        if (mIbDetailShare != null) {
            mIbDetailShare.setOnClickListener(this);
        }
        mIbStationFav = rootView.findViewById(R.id.ib_sp_station_favs);
        if (mIbStationFav != null) {
            mIbStationFav.setOnClickListener(this);
        }
        mIbAlarm = rootView.findViewById(R.id.ib_sp_alarm);
        if (mIbAlarm != null) {
            mIbAlarm.setOnClickListener(this);
        }
        mSpaceTop = rootView.findViewById(R.id.space_top);
        mSpaceBottom = rootView.findViewById(R.id.space_bottom);

        GoogleCastMediaButton.INSTANCE.setup(getActivity().getApplicationContext(), (MediaRouteButton) rootView.findViewById(R.id.ib_sp_chromecast));

        mAudioManager =  (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mSbVolume = rootView.findViewById(R.id.sb_volume);
        if (mSbVolume != null) {
            // The volume bar uses the music stream's own scale from 0 to its maximum, so each
            // progress step is one volume step.
            mSbVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mSbVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            mSbVolume.setOnSeekBarChangeListener(mOnVolumeSeekbarChanged);
        }
        mSbProgress = rootView.findViewById(R.id.sb_playable_progress);

        mIvBlurredBg = rootView.findViewById(R.id.iv_sp_blurred_bg);

        // Listeners are attached now, but nothing is delivered until connect is called in onStart.
        mediaBrowserConnection = new MyMediaBrowserConnection(getContext(), MediaService2.class);
        mediaBrowserConnection.setConnectionListener(new BrowserConnectionListener());
        mediaBrowserConnection.addMediaControllerListener(new BrowserDataListener());

        billingModule = MyApplication.getInstance().getBillingModule();
        adsConsentModule = MyApplication.getInstance().getAdsConsentModule();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Lets the native ad view release its resources along with the view hierarchy.
        mAdvancedNativeAd.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before a controller arrives, updateUI returns at once and refreshTotalDuration only
        // zeroes the time texts and progress bar.
        updateUI();
        refreshTotalDuration();
    }

    @Override @SuppressLint("RestrictedApi")
    public void onStart() {
        super.onStart();

        // The placeholder is resolved only once per fragment and needs a context.
        if (mPlaceholderDrawable == null && getContext() != null) {
            mPlaceholderDrawable = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.mytuner_vec_placeholder_stations);
        }

        // A successful connection calls BrowserConnectionListener.onConnected, which fetches the
        // controller and redraws everything.
        mediaBrowserConnection.connect();
        billingModule.addPurchaseListener(purchaseListener);

        // Watches the speaker music volume setting so that outside volume changes move the volume
        // bar; unregistered in onStop.
        Uri uri = Settings.System.getUriFor("volume_music_speaker");
        getActivity().getContentResolver().registerContentObserver(uri, true, mVolumeObserver);

        // Restarts the cover and ad cycle only when one of the three panes is actually on screen.
        if (mIvArtwork.isShown() || mIvStation.isShown() || mAdvancedNativeAd.isShown()) {
            showCoverAndReloadNativeAd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases what onStart registered and cancels the ad flip loop, leaving the cover
        // showing.
        billingModule.removePurchaseListener(purchaseListener);

        getActivity().getContentResolver().unregisterContentObserver(mVolumeObserver);

        mediaBrowserConnection.disconnect();
        removeAndDestroyNativeAd();
    }

    /**
     * Schedules one progress tick after delay ms, but only while the controller reports playing;
     * otherwise the tick loop ends here.
     */
    public final void queueNextRefresh(long delay) {
        if (mediaController == null) {
            return;
        }

        if (PlaybackStateUtils.isPlaying(mediaController.getPlaybackState())) {
            // The message is obtained before removeMessages, which clears only queued messages, so
            // exactly one tick stays pending.
            Message msg = mProgressHandler.obtainMessage(1);
            mProgressHandler.removeMessages(1);
            mProgressHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Zeroes elapsed, duration, time texts and the progress bar and cancels pending ticks, then,
     * for a seekable item that is playing or paused, reads position and duration and restarts
     * ticking.
     */
    public final void refreshTotalDuration() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        mElapsed = 0;
        mDuration = 0;
        String noTimeString = Utils.makeTimeString(context, 0);
        mTvElapsed.setText(noTimeString);
        mTvDuration.setText(noTimeString);

        mProgressHandler.removeCallbacksAndMessages(null);
        // The listener is detached while the bar is reset, so these programmatic changes are not
        // reported to it.
        mSbProgress.setOnSeekBarChangeListener(null);
        mSbProgress.setMax(0);
        mSbProgress.setProgress(0);
        mSbProgress.setSecondaryProgress(0);

        if (mediaController == null) {
            return;
        }

        Playable playable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());
        // With no mapped item or a non-seekable one, the bar stays at zero and no ticks are
        // queued.
        if (playable == null || !playable.isSeekable()) {
            return;
        }

        // Position and duration are only read while playing or paused
        int state = mediaController.getPlaybackState().getState();
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            mElapsed = mediaController.getPlaybackState().getPosition();
            mDuration = MapServiceToActivity.toDuration(mediaController.getMetadata());
        }

        // Times are kept in ms and shown in seconds: a duration of 185000 is passed as 185. The
        // listener is reattached only after max and progress are set.
        if (mDuration > 0) {
            String positionTextString = Utils.makeTimeString(context, mElapsed/1000);
            String durationString = Utils.makeTimeString(context, mDuration/1000);
            mTvElapsed.setText(positionTextString);
            mTvDuration.setText(durationString);
            mSbProgress.setOnSeekBarChangeListener(null);
            mSbProgress.setMax((int) mDuration);
            mSbProgress.setProgress((int) mElapsed);
            mSbProgress.setOnSeekBarChangeListener(mOnProgressSeekbarChanged);

            queueNextRefresh(100);
        }
    }

    /**
     * Only for the free tier: after delay ms it applies show, then reschedules itself with the
     * opposite value, so the panel alternates between ad and cover. Clearing the handler first
     * keeps a single flip pending.
     */
    public final void scheduleChangeNativeAdsVisibility(final boolean show, final long delay) {
        AppSettingsManager appSettingsManager = AppSettingsManager.getInstance();
        if (!appSettingsManager.isFree()) {
            return;
        }

        mAdsAnimationHandler.removeCallbacksAndMessages(null);
        mAdsAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNativeAdVisibilityState(show);
                // With the 8000 ms used by showCoverAndReloadNativeAd, the ad appears at 8 s, the
                // cover at 16 s and the ad at 24 s, until removeAndDestroyNativeAd clears the
                // handler.
                scheduleChangeNativeAdsVisibility(!show, delay);
            }
        }, delay);
    }

    /**
     * Cancels the flip loop and animates back to the cover side.
     */
    public final void removeAndDestroyNativeAd() {
        mAdsAnimationHandler.removeCallbacksAndMessages(null);
        setNativeAdVisibilityState(false);
    }

    public final void setNativeAdVisibilityState(boolean show) {
        // A card flip: the ad turns from -180 to 0 degrees and fades in while artwork and station
        // turn to 180 and fade out; hiding reverses each one, all over 500 ms.
        mAdvancedNativeAd.animate().rotationY(show ? 0 : -180).alpha(show ? 1 : 0).setDuration(500).start();
        mIvArtwork.animate().rotationY(show ? 180 : 0).alpha(show ? 0 : 1).setDuration(500).start();
        mIvStation.animate().rotationY(show ? 180 : 0).alpha(show ? 0 : 1).setDuration(500).start();

        // A new ad is requested on every flip to the ad side, passing the personalized-ads consent
        // flag.
        if (show) {
            mAdvancedNativeAd.startLoading(adsConsentModule.arePersonalizedAdsDisabled());
        }
    }

    /**
     * Resets to the cover first, then restarts the flip loop for free users at 8 s intervals.
     */
    public final void showCoverAndReloadNativeAd() {
        removeAndDestroyNativeAd();

        AppSettingsManager appSettingsManager = AppSettingsManager.getInstance();
        if (appSettingsManager.isFree()) {
            scheduleChangeNativeAdsVisibility(true, 8000);
        }
    }

    public final void updateFavoriteButton(boolean isFavorite) {
        mIbStationFav.setImageResource(isFavorite ? R.drawable.mytuner_vec_star_filled : R.drawable.mytuner_vec_star);
    }

    /**
     * Derives every visible element from the controller's current metadata and playback state. It
     * is called repeatedly: the background reload is skipped when its URL is unchanged, and the
     * station scale animations are guarded by the current scale.
     */
    public final void updateUI() {
        Context context = getContext();
        if (mediaController == null || context == null) {
            return;
        }

        boolean isPlaying = PlaybackStateUtils.isPlaying(mediaController.getPlaybackState());
        final Playable playable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());
        MusicMetadata metadata = null;
        // Song, artist and album art are read only while playing, so when paused or loading the
        // song line clears and the layout takes the non-song branch.
        if (isPlaying) {
            metadata = MapServiceToActivity.toMusicMetadata(mediaController.getMetadata());
        }
        boolean isFavorite = UserSelectedEntity.isFavorite(MyApplication.getInstance().getDaoSession(), playable);
        boolean isMusicPlaying = playable instanceof Music;

        // The item's image feeds the station view and is the fallback for the blurred background.
        String imageUrl = playable != null ? playable.getImageURL(true) : null;
        boolean hasTrackImageUrl = imageUrl != null && !imageUrl.isEmpty();

        String artist = null;
        String song = null;
        String albumImageUrl = null;
        if (metadata != null) {
            artist = metadata.getArtist();
            song = metadata.getSong();
            albumImageUrl = metadata.getAlbumCoverUrl();
        }

        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasSong = song != null && song.length() > 0;
        boolean hasAlbumArt = albumImageUrl != null && !albumImageUrl.isEmpty();

        if (hasTrackImageUrl) {
            Picasso.get().load(imageUrl).placeholder(mPlaceholderDrawable).into(mIvStation);
        } else {
            mIvStation.setImageResource(R.drawable.mytuner_vec_placeholder_stations);
        }

        updateFavoriteButton(isFavorite);
        // With nothing mapped, the title falls back to a welcome line built from the app name and
        // the subtitle is blank.
        CharSequence title = playable != null ? playable.getTitle(context) : String.format("Welcome to %s!", getString(R.string.app_name));
        CharSequence subtitle = playable != null ? playable.getSubTitle(context) : "";
        mTvDetailTitle.setText(title);
        mTvDetailSubtitle.setText(subtitle);

        // Album art goes into the artwork view only when song, artist and art URL are all present;
        // otherwise the previous artwork stays.
        if (hasSong && hasArtist && hasAlbumArt) {
            Picasso.get()
                    .load(albumImageUrl)
                    .placeholder(mPlaceholderDrawable)
                    .error(mPlaceholderDrawable)
                    .into(mIvArtwork);
        }

        if (hasSong && hasArtist) {
            // Formatted as song, an em dash, then artist.
            mTvMusicTitle.setText(String.format("%s \u2014 %s", song, artist));
        } else if (hasSong) {
            mTvMusicTitle.setText(song);
        } else {
            mTvMusicTitle.setText("");
        }

        boolean isPlayingRadio = playable instanceof Radio;
        // Song info takes over only for radios with both artist and song: the spacers and progress
        // row are hidden and the station image shrinks to 40%.
        boolean shouldShowSongInfo = isPlayingRadio && hasArtist && hasSong;
        if (shouldShowSongInfo) {
            if (mRlSongInfo != null) {
                mRlSongInfo.setVisibility(View.VISIBLE);
            }

            if (mSpaceTop != null) {
                mSpaceTop.setVisibility(View.GONE);
            }
            if (mSpaceBottom != null) {
                mSpaceBottom.setVisibility(View.GONE);
            }
            if (mRlProgressContainer != null) {
                mRlProgressContainer.setVisibility(View.GONE);
            }
            // The scale check avoids posting another shrink once the scale is at or below 0.4; the
            // runnable reads the view's size for its pivot when it runs 100 ms later.
            if (mIvStation != null && mIvStation.getScaleY() > 0.4f) {
                mIvStation.postDelayed(new ShrinkStationRunnable(this), 100);
            }
        } else {
            // Otherwise seekable items show the progress row with the spacers hidden, non-seekable
            // ones show the spacers instead, and the station image grows back if it was scaled
            // down.
            boolean isTrackSeekable = playable != null && playable.isSeekable();
            if (mRlSongInfo != null) {
                mRlSongInfo.setVisibility(View.GONE);
            }
            if (mSpaceTop != null) {
                mSpaceTop.setVisibility(isTrackSeekable ? View.GONE : View.VISIBLE);
            }
            if (mSpaceBottom != null) {
                mSpaceBottom.setVisibility(isTrackSeekable ? View.GONE : View.VISIBLE);
            }
            if (mRlProgressContainer != null) {
                mRlProgressContainer.setVisibility(isTrackSeekable ? View.VISIBLE : View.GONE);
            }
            if (mIvStation != null && mIvStation.getScaleY() < 1) {
                mIvStation.postDelayed(new GrowStationRunnable(this), 100);
            }
        }

        // Background choice: album art when song, artist and art are all present, else the item's
        // image, else empty, so imageUrl is never null past this point.
        if (!hasArtist || !hasSong || !hasAlbumArt) {
            if (!hasTrackImageUrl) {
                imageUrl = "";
            }
        } else {
            imageUrl = albumImageUrl;
        }

        boolean isValidBg = !imageUrl.isEmpty();
        boolean isBgDifferent = !imageUrl.equals(mBackgroundImageUrl);

        // Reloaded only for a new, non-empty URL, so repeated updates for the same item do not
        // redo the blur; an empty URL leaves the previous background in place.
        if (isValidBg && isBgDifferent) {
            mBackgroundImageUrl = imageUrl;
            Picasso.get()
                    .load(mBackgroundImageUrl)
                    .transform(new BlurTransformation(mIvBlurredBg.getWidth(), mIvBlurredBg.getHeight(), 10))
                    .into(mIvBlurredBg);
        }

        // INVISIBLE keeps the share button's space in the row while music is playing.
        mIbDetailShare.setVisibility(isMusicPlaying ? View.INVISIBLE : View.VISIBLE);

        PlaybackStateCompat currentState = mediaController.getPlaybackState();
        boolean isLoading = PlaybackStateUtils.isLoading(currentState);
        boolean isLoadingOrPlaying = PlaybackStateUtils.isLoadingOrPlaying(currentState);

        // Spin the play button wrapper while loading
        if (isLoading) {
            if (mIvDetailPlayWrapper != null) {
                // The rotation is restarted on each update received while loading.
                mIvDetailPlayWrapper.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.infinite_rotation));
            }
        } else {
            if (mIvDetailPlayWrapper != null) {
                mIvDetailPlayWrapper.clearAnimation();
            }
        }

        // Pause shows while loading or playing, matching the toggle rule in onClick.
        mIbDetailPlay.setImageResource(isLoadingOrPlaying ? R.drawable.mytuner_vec_pause : R.drawable.mytuner_vec_play);
    }

    public class BrowserConnectionListener implements MyMediaBrowserConnection.ConnectionListener {
        @Override
        public void onConnected() {
            // The state is captured immediately so the first ticks have a position to extrapolate
            // from.
            mediaController = mediaBrowserConnection.getMediaController();
            lastPlaybackState = mediaController.getPlaybackState();

            updateUI();
            refreshTotalDuration();
            showCoverAndReloadNativeAd();
        }

        @Override
        public void onDisconnected() {
            // With the controller gone, clicks and updateUI return early and the tick loop stops
            // at its next reschedule; lastPlaybackState is kept.
            mediaController = null;
        }
    }

    public class BrowserDataListener implements MyMediaBrowserConnection.DataListener {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A new item also resets the progress bar and restarts the ad cycle, besides
            // redrawing.
            updateUI();
            refreshTotalDuration();
            showCoverAndReloadNativeAd();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Any new state ends a pending seek, so ticks extrapolate from the service's position
            // again.
            lastPlaybackState = state;
            mIsSeeking = false;

            updateUI();
            // Ticks resume only when refreshTotalDuration found a positive duration; the duration
            // itself is not re-read here.
            if (mDuration > 0) queueNextRefresh(100);

            showCoverAndReloadNativeAd();
        }
    }

    /**
     * Redraws after a purchase; the post runs updateUI on the main looper, whichever thread calls
     * back.
     */
    public BillingModule.PurchaseListener purchaseListener = () -> {
        new Handler(Looper.getMainLooper()).post(() -> updateUI());
    };

    public SeekBar.OnSeekBarChangeListener mOnVolumeSeekbarChanged = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mAudioManager != null) {
                // Progress is written to the music stream volume with no flags; this also fires
                // when the volume observer sets the bar, writing back the same value.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public SeekBar.OnSeekBarChangeListener mOnProgressSeekbarChanged = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Programmatic changes such as ticks are ignored; only drags change mElapsed.
            if (!fromuser) {
                return;
            }

            mElapsed = (long) progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mTouchingProgressSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Releasing seeks to the dragged millisecond position, for example 60000 for one
            // minute. Setting mIsSeeking makes ticks keep showing that value until the next
            // playback state arrives.
            if (mediaController != null) {
                mIsSeeking = true;
                mediaController.getTransportControls().seekTo(bar.getProgress());
            }
            mTouchingProgressSeekbar = false;
        }
    };

    /**
     * Bound to the creating thread's looper; registered in onStart and unregistered in onStop.
     */
    public ContentObserver mVolumeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Forwards the one-argument callback so both variants sync the bar the same way.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (mSbVolume != null && mAudioManager != null) {
                // The bar follows the current stream volume rather than the value of the changed
                // setting.
                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mSbVolume.setProgress(volume);
            }
        }
    };
}

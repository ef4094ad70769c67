/*
 * Shows one home tab's items in a grid RecyclerView, with the tab type read from the fragment
 * arguments. Loader id 1 builds a HomeTabItemLoader for that type; onResume, the broadcast
 * receiver and completed purchases all restart it, and onLoadFinished fills the adapter and shows
 * an empty text suited to the tab type. A media browser connection, held open from onStart to
 * onStop, keeps isPlaying and currentPlayable up to date and pushes them to the adapter so it can
 * mark the item now playing. Item clicks go to the host activity, with "HOMETAB:<type>" as the
 * source.
 */
package com.tordato.countryradios.screens.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.coreprovider.billing.BillingModule;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.analytics2.AnalyticsManager2;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager;
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener;
import com.tordato.radios.tr.R;
import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Shows the items of a single home tab, chosen by the tab type argument.
 */
public class HomeTabItemFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<NavigationEntityItem>> {

    /**
     * Returns null when the fragment has no arguments or the type key is missing from them.
     */
    public String getHomeTabType() {
        return getArguments() != null ? getArguments().getString("HomeTabItemFragment.ARGS_HOME_TAB_TYPE") : null;
    }

    public TextView mTvEmpty;
    public ProgressBar mPbLoading;
    public RecyclerView mRvItems;
    public HomeTabItemAdapter mAdapter;
    public GridLayoutManager mLayoutManager;

    /**
     * Set only when the host activity implements the interface and cleared on detach; while it is
     * null, item clicks are dropped.
     */
    public FragmentMenuItemClickListener mFragmentMenuItemClickListener;
    public AnalyticsManager2 analyticsManager;
    public BillingModule billingModule;

    public MyMediaBrowserConnection mediaBrowserConnection;
    /**
     * Last playable and play state read from the media controller; both are cleared on disconnect
     * and passed to the adapter to mark the selected item.
     */
    public Playable currentPlayable;
    public boolean isPlaying;

    /**
     * Each position's span size comes from the adapter's current layout rules. The adapter is
     * assigned in onCreateView before any layout takes place.
     */
    public final GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return mAdapter.getSpanSize(position);
        }
    };

    public final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent != null ? intent.getAction() : null;

            if (action == null) {
                return;
            }

            switch (action) {
                case "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED":
                    updateAdapterLayout();
                    break;

                case "com.garlano.mytuner.location.LOCATION_UPDATED":
                    final String tabType = getHomeTabType();
                    // Only the Near me tab depends on location, so only that tab reloads.
                    if (tabType.equals("NEAR_ME")) {
                        reloadListItems();
                    }
                    break;

                case "com.garlano.mytuner.events.USER_SELECTED_UPDATE":
                    // Favorites change this tab's content, so it reloads. Other tabs only refresh
                    // their item views, and only when the grid preference is off.
                    if (getHomeTabType().equals("FAVORITES")) {
                        reloadListItems();
                    } else {
                        if (!PreferencesHelpers.getBooleanSetting(
                                getContext(),
                                R.string.pref_key_best_list_is_grid,
                                true)) {
                            mAdapter.updateAllViews();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posted to the main looper so that the reload runs on the UI thread, whatever thread reports
     * the purchase.
     */
    public BillingModule.PurchaseListener purchaseListener = () -> new Handler(Looper.getMainLooper()).post(this::reloadListItems);

    /* Fragment Life Cycle */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the interface, the listener stays null and clicks are
        // ignored.
        if (context instanceof FragmentMenuItemClickListener) {
            mFragmentMenuItemClickListener = ((FragmentMenuItemClickListener) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setup view
        View view = inflater.inflate(R.layout.cr_fragment_home_tab_item, container, false);

        analyticsManager = MyApplication.getInstance().getAnalyticsManager();
        billingModule = MyApplication.getInstance().getBillingModule();

        // setup the list
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), getResources().getInteger(R.integer.v_best_span_total));
        mLayoutManager.setSpanSizeLookup(mSpanSizeLookup);

        mRvItems = view.findViewById(R.id.rv_list);
        mRvItems.setHasFixedSize(true);
        mRvItems.setItemViewCacheSize(30);
        mRvItems.setDrawingCacheEnabled(true);
        mRvItems.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        mRvItems.setLayoutManager(mLayoutManager);

        // init adapter
        mAdapter = new HomeTabItemAdapter(getContext(), mLayoutManager.getSpanCount());
        // The tab type is set before any items load, so getOrder reflects this tab from the first
        // load on.
        mAdapter.mContentType = getHomeTabType();
        mAdapter.mOnItemClickedListener = new CountryRadiosAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(NavigationEntityItem entity) {
                String homeTabType = getHomeTabType();
                // Example: type "FAVORITES" gives the source "HOMETAB:FAVORITES"; a missing type
                // gives a null source.
                String source = homeTabType == null ? null : String.format("HOMETAB:%s", homeTabType);
                if (mFragmentMenuItemClickListener != null) {
                    mFragmentMenuItemClickListener.onItemClickedListener(entity, source);
                }
            }

            @Override
            public void onFavoriteClicked(NavigationEntityItem entity) {
                // Analytics records only additions; a toggle that removes a favorite returns false
                // and is not reported.
                boolean favoriteAdded = UserSelectedEntity.toggleAsFavoriteAndSync(getContext(), MyApplication.getInstance().getDaoSession(), AppSettingsManager.getInstance().getAppCodename(), (UserSelectable) entity);
                if (favoriteAdded) {
                    analyticsManager.addedToFavorites();
                }
            }
        };

        mRvItems.setAdapter(mAdapter);

        //init views
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mPbLoading = view.findViewById(R.id.pb_loading);
        // Applies the saved grid preference (grid by default) before the first load.
        updateAdapterLayout();

        // build media browser connection
        mediaBrowserConnection = new MyMediaBrowserConnection(getContext(), MediaService2.class);
        mediaBrowserConnection.setConnectionListener(new ConnectionListener());
        mediaBrowserConnection.addMediaControllerListener(new DataListener());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mAdapter != null) {
            // Cancels any native ad requests the adapter still has pending when its views go away.
            mAdapter.cancelNativeAdRequests();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentMenuItemClickListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list, so changes made while the fragment was away show up.
        reloadListItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        mediaBrowserConnection.connect();

        EventsHelper.registerReceiver(getContext(), mEventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
                "com.garlano.mytuner.location.LOCATION_UPDATED");

        // The purchase listener is registered only while the fragment is started and removed again
        // in onStop.
        billingModule.addPurchaseListener(purchaseListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaBrowserConnection.disconnect();

        EventsHelper.unregisterReceiver(getContext(), mEventsReceiver);

        billingModule.removePurchaseListener(purchaseListener);
    }

    /* Loader callbacks */

    @Override
    public Loader<List<NavigationEntityItem>> onCreateLoader(int id, Bundle args) {
        // Only loader id 1 is used; reloadListItems restarts it with that id.
        if (id != 1) {
            return null;
        }

        Crashlytics.log("HomeTabItemFragment: loading items for " + getHomeTabType());
        return new HomeTabItemLoader(getActivity(), getHomeTabType());
    }

    @Override
    public void onLoadFinished(Loader<List<NavigationEntityItem>> loader, List<NavigationEntityItem> data) {
        // The loader result must not be null, because its size is read here and the list is passed
        // on to the adapter.
        Crashlytics.log("HomeTabItemFragment: load finished for " + getHomeTabType() + " with count=" + data.size());
        mPbLoading.setVisibility(View.GONE);
        mAdapter.addItems(data);

        // Checked after adding the items; tab types with no text of their own fall back to the
        // generic empty text.
        if (mAdapter.getItemCount() == 0) {
            final String emptyText;
            String homeTabType = getHomeTabType();
            switch (homeTabType) {
                case "FAVORITES":
                    emptyText = getString(R.string.TRANS_HOME_EMPTY_FAVORITES);
                    break;
                case "RECENTS":
                    emptyText = getString(R.string.TRANS_HOME_EMPTY_RECENTS);
                    break;
                case "NEAR_ME":
                    emptyText = getString(R.string.TRANS_HOME_EMPTY_NEAR_ME);
                    break;
                default:
                    emptyText = getString(R.string.TRANS_GENERAL_LIST_EMPTY);
                    break;
            }
            mTvEmpty.setText(emptyText);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }

        // The marker is applied again after loading so that the new items show the item now
        // playing.
        updateAdapterSelectedPosition();
    }

    @Override
    public void onLoaderReset(Loader<List<NavigationEntityItem>> loaderManager) {
    }

    public final void reloadListItems() {
        // restartLoader replaces any loader with id 1, and forceLoad starts loading at once; the
        // results arrive in onLoadFinished.
        getLoaderManager().restartLoader(1, null, this).forceLoad();
    }

    public final void updateAdapterLayout() {
        mAdapter.mGridModeEnabled = PreferencesHelpers.getBooleanSetting(
                getContext(),
                R.string.pref_key_best_list_is_grid,
                true);
        // Reorders the items the adapter already holds under the new mode; nothing is reloaded.
        mAdapter.reorderItems(false);
    }

    public final void updateAdapterSelectedPosition() {
        if (mAdapter != null) {
            mAdapter.updateSelected(isPlaying, currentPlayable);
        }
    }

    /**
     * Class to handle connection to MediaService2
     */
    public class ConnectionListener implements MyMediaBrowserConnection.ConnectionListener {
        @Override
        public void onConnected() {
            // The current state is read once on connect; later changes arrive through
            // DataListener.
            final MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());
            currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());

            updateAdapterSelectedPosition();
        }

        @Override
        public void onDisconnected() {
            // With no connection nothing counts as playing, so the adapter's marker is cleared.
            isPlaying = false;
            currentPlayable = null;

            updateAdapterSelectedPosition();
        }
    }

    /**
     * Class to handle updated metadata and playbackstate from MediaService2
     */
    public class DataListener implements MyMediaBrowserConnection.DataListener {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            final MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            // The playable is read from the controller's metadata, not from the callback argument.
            currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());

            updateAdapterSelectedPosition();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            final MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            // Loading counts as playing, so an item is already marked while it buffers.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());

            updateAdapterSelectedPosition();
        }
    }
}

/*
 * Shows the radio stations of one region list in a grid or list, with a region spinner, a
 * grid/list toggle and a search bar. Each onStart connects to the media service, restarts the
 * regions loader, and registers the broadcast and purchase listeners that onStop releases. When
 * regions finish loading they fill the spinner, the saved region is reselected from preferences,
 * and reloadRadios restarts the stations loader, whose result fills the adapter. Media connection
 * callbacks keep isPlaying and currentPlayable current and push both to the adapter, and a
 * completed purchase reloads the stations on the main thread.
 */
package com.tordato.countryradios.screens.stations;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import com.garlano.mytuner.dataprovider.db.objects.RadioList;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager;
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener;
import com.tordato.radios.tr.R;

import java.util.List;

public class StationsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<List<NavigationEntityItem>> {

    /**
     * Loader ids passed to the LoaderManager; onCreateLoader and onLoadFinished treat every id
     * other than LOADER_ID_REGIONS as the stations loader.
     */
    private static final int LOADER_ID_STATIONS = 1;
    private static final int LOADER_ID_REGIONS = 2;

    public StationsAdapter mAdapter;
    public RecyclerView mRvItems;
    public GridLayoutManager mLayoutManager;
    public TextView mTvEmpty;
    public ProgressBar mPbLoading;
    public ImageButton mIbList;
    public ImageButton mIbListingTypeList;
    public ImageButton mIbListingTypeGrid;
    public Spinner mRegionSpinner;
    public ViewGroup mRadioListWrapper;
    public ViewGroup mSearchBar;

    // Lifecycle and data members
    public FragmentMenuItemClickListener mFragmentMenuItemClickListener;
    /**
     * Stays false until the first spinner selection after the view is built, so that selection,
     * which comes from restoring the saved region rather than from a tap, is not reported to
     * analytics.
     */
    public boolean canReportRegionsToAnalytics;
    public AnalyticsManager2 analyticsManager;
    public BillingModule billingModule;
    public MyMediaBrowserConnection mediaBrowserConnection;
    public boolean isPlaying;
    public Playable currentPlayable;
    /**
     * Posts to the main looper so reloadRadios, which changes views, runs on the UI thread
     * whichever thread the billing module calls back on.
     */
    public BillingModule.PurchaseListener purchaseListener = () -> new Handler(Looper.getMainLooper()).post(StationsFragment.this::reloadRadios);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is kept only if it implements the listener; otherwise the field stays null and
        // item and search-bar clicks are ignored.
        if (context instanceof FragmentMenuItemClickListener) {
            mFragmentMenuItemClickListener = (FragmentMenuItemClickListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.cr_fragment_items_list, container, false);

        analyticsManager = MyApplication.getInstance().getAnalyticsManager();
        billingModule = MyApplication.getInstance().getBillingModule();

        // Setup List
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), getResources().getInteger(R.integer.v_best_span_total));
        // The lookup asks the adapter for each position's span, so grid and list rows can take
        // different widths within the same span total.
        mLayoutManager.setSpanSizeLookup(mSpanSizeLookup);
        mRvItems = rootView.findViewById(R.id.rv_list);
        mRvItems.setHasFixedSize(true);
        mRvItems.setItemViewCacheSize(30);
        mRvItems.setDrawingCacheEnabled(true);
        mRvItems.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        mRvItems.setLayoutManager(mLayoutManager);

        // The adapter gets the span count so its span sizes are computed against the same total
        // the layout manager uses.
        mAdapter = new StationsAdapter(getContext(), mLayoutManager.getSpanCount());
        mAdapter.mOnItemClickedListener = new CountryRadiosAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(NavigationEntityItem item) {
                if (mFragmentMenuItemClickListener != null) {
                    mFragmentMenuItemClickListener.onItemClickedListener(item, null);
                }
            }

            @Override
            public void onFavoriteClicked(NavigationEntityItem item) {
                // The cast assumes every clicked item implements UserSelectable; analytics records
                // an addition only when the toggle returns true.
                if (UserSelectedEntity.toggleAsFavoriteAndSync(getContext(), MyApplication.getInstance().getDaoSession(), AppSettingsManager.getInstance().getAppCodename(), (UserSelectable) item)) {
                    analyticsManager.addedToFavorites();
                }
            }
        };
        // With no saved preference the list starts in grid mode; the same key is written by
        // saveAdapterChanges and read by the broadcast receiver.
        mAdapter.mGridModeEnabled = PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true);
        mAdapter.reorderItems(false);
        mRvItems.setAdapter(mAdapter);


        mIbList = rootView.findViewById(R.id.ib_radio_list);
        mIbList.setOnClickListener(this);

        // Grid/List buttons
        mIbListingTypeList = rootView.findViewById(R.id.ib_listing_type_list);
        mIbListingTypeList.setOnClickListener(this);
        mIbListingTypeGrid = rootView.findViewById(R.id.ib_listing_type_grid);
        mIbListingTypeGrid.setOnClickListener(this);

        // Spinner
        canReportRegionsToAnalytics = false;
        mRegionSpinner = rootView.findViewById(R.id.radio_list_spinner);
        RegionSpinnerAdapter adapter = new RegionSpinnerAdapter(getContext(), R.layout.v_best_spinner_dropdown);
        mRegionSpinner.setAdapter(adapter);
        mRegionSpinner.setOnItemSelectedListener(this);

        // Search bar
        mSearchBar = rootView.findViewById(R.id.search_bar);
        mSearchBar.setOnClickListener(this);

        // The rest
        mRadioListWrapper = rootView.findViewById(R.id.radio_list_wrapper);
        mTvEmpty = rootView.findViewById(R.id.tv_empty);
        mPbLoading = rootView.findViewById(R.id.pb_loading);
        // The region row, spinner included, is shown only when the database holds states.
        mRadioListWrapper.setVisibility(RadioList.hasStates(MyApplication.getInstance().getDaoSession()) ? View.VISIBLE : View.GONE);

        // A new connection is built for each view; it is connected in onStart and disconnected in
        // onStop, and its listeners update the adapter's selected station.
        mediaBrowserConnection = new MyMediaBrowserConnection(getContext(), MediaService2.class);
        mediaBrowserConnection.setConnectionListener(new ConnectionListener());
        mediaBrowserConnection.addMediaControllerListener(new DataListener());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before any load so the toggle buttons match the mode read in onCreateView.
        setupListingTypeButtons();

        mediaBrowserConnection.connect();

        // Forced restart reloads regions on every start, which in turn reloads the stations for
        // the selected region.
        startLoader(LOADER_ID_REGIONS, true);

        // Registered here and unregistered in onStop, so list refreshes and purchase reloads only
        // happen while the fragment is started.
        EventsHelper.registerReceiver(getContext(), mEventsReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
        billingModule.addPurchaseListener(purchaseListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        mediaBrowserConnection.disconnect();

        EventsHelper.unregisterReceiver(getContext(), mEventsReceiver);
        billingModule.removePurchaseListener(purchaseListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mAdapter != null) {
            // Pending native ad requests are cancelled with the view, since the adapter's views
            // are gone.
            mAdapter.cancelNativeAdRequests();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps a detached fragment from calling into an activity it
        // no longer belongs to.
        mFragmentMenuItemClickListener = null;
    }


    // ---------------------------
    // ----    Click events   ----
    // ---------------------------

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Each toggle sets the adapter mode, rebuilds its rows, swaps which button is enabled,
        // then saves and broadcasts the new mode.
        if (id == R.id.ib_listing_type_list) {
            mAdapter.mGridModeEnabled = false;
            mAdapter.reorderItems(false);

            setupListingTypeButtons();
            saveAdapterChanges();

            analyticsManager.clickedListingList();

        } else if (id == R.id.ib_listing_type_grid) {
            mAdapter.mGridModeEnabled = true;
            mAdapter.reorderItems(false);

            setupListingTypeButtons();
            saveAdapterChanges();

            analyticsManager.clickedListingGrid();

        } else if (id == R.id.search_bar) {
            if (mFragmentMenuItemClickListener != null) {
                mFragmentMenuItemClickListener.onSearchBarClicked();
            }
        }
    }


    /**
     * Persists the mode under the key read at view creation and by the receiver, then broadcasts
     * that the presentation type changed.
     */
    public final void saveAdapterChanges() {
        PreferencesHelpers.setBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, mAdapter.mGridModeEnabled);
        EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
    }

    // ----------------------------------
    // ----    Lists reload/setup    ----
    // ----------------------------------

    public final void reloadRadios() {

        // The progress bar shows until the stations loader delivers; the empty text is hidden
        // meanwhile and set again in onLoadFinished.
        mPbLoading.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.INVISIBLE);

        startLoader(LOADER_ID_STATIONS, true);
    }


    /**
     * The button of the active mode is drawn at full alpha but disabled, the other is dimmed to
     * 0.25 but clickable; in grid mode the list button is dim and enabled and the grid button
     * bright and disabled.
     */
    public final void setupListingTypeButtons() {
        final boolean isGridModeEnabled = mAdapter.mGridModeEnabled;

        mIbListingTypeList.setAlpha(isGridModeEnabled ? 0.25f : 1f);
        mIbListingTypeList.setEnabled(isGridModeEnabled);
        mIbListingTypeGrid.setAlpha(isGridModeEnabled ? 1f : 0.25f);
        mIbListingTypeGrid.setEnabled(!isGridModeEnabled);
    }

    /**
     * Created with the fragment but reads mAdapter only when the layout manager calls it, which
     * happens after onCreateView assigns the adapter.
     */
    public final GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return mAdapter.getSpanSize(position);
        }
    };


    // ----------------------------------
    //  ---- Spinner Item Selection  ----
    // ----------------------------------

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selections arriving while the fragment is not attached would have no context for
        // preferences or loaders, so they are dropped.
        if (!isAdded()) return;
        // Preference write
        PreferencesHelpers.setLongSetting(getContext(), R.string.pref_key_cr_current_radio_list, mRegionSpinner.getItemIdAtPosition(pos));
        reloadRadios();
        // The first selection is swallowed and only arms reporting; later selections are counted
        // as region clicks.
        if (canReportRegionsToAnalytics) {
            analyticsManager.clickedRegionList();
        } else {
            canReportRegionsToAnalytics = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    // ---------------------------------
    //  ----    Loader Callbacks    ----
    // ---------------------------------

    public final void startLoader(int id, boolean force) {
        // A forced start uses restartLoader, which drops the old loader so onCreateLoader builds a
        // new one from the current spinner selection; initLoader would reuse an existing loader
        // and its data. Nothing starts while the fragment is not attached.
        if (isAdded()) {
            if (force) {
                getLoaderManager().restartLoader(id, null, this);
            } else {
                getLoaderManager().initLoader(id, null, this);
            }
        }
    }

    @Override
    public Loader<List<NavigationEntityItem>> onCreateLoader(int id, Bundle args) {

        switch (id) {
            case LOADER_ID_REGIONS:
                return new RadioListLoader(getActivity());
            default:
                // The region is read when the loader is created; with an empty spinner this is
                // null and the stations loader returns null.
                RadioList radioList = (RadioList) mRegionSpinner.getSelectedItem();
                return new StationsLoader(getActivity(), radioList);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<NavigationEntityItem>> loader, List<NavigationEntityItem> data) {

        switch (loader.getId()) {
            case LOADER_ID_REGIONS:

                // The spinner rows are replaced only when its adapter is an ArrayAdapter;
                // otherwise the existing rows stay.
                SpinnerAdapter spinnerAdapter = mRegionSpinner.getAdapter();
                if (spinnerAdapter instanceof ArrayAdapter) {
                    ArrayAdapter<NavigationEntityItem> adapter = (ArrayAdapter<NavigationEntityItem>) spinnerAdapter;
                    adapter.clear();
                    adapter.addAll(data);
                }

                // Preference read
                long selectedRadioList = PreferencesHelpers.getLongSetting(getContext(), R.string.pref_key_cr_current_radio_list, 0);
                int itemCount = mRegionSpinner.getCount();
                for (int i = 0; i < itemCount; i++) {
                    if (mRegionSpinner.getItemIdAtPosition(i) == selectedRadioList || selectedRadioList == 0) {
                        mRegionSpinner.setSelection(i, false);
                        break;
                    }
                }
                // Falls back to the first row when nothing ended up selected and the list is not
                // empty.
                if (mRegionSpinner.getSelectedItemPosition() == -1 && itemCount > 0) {
                    mRegionSpinner.setSelection(0, false);
                }
                // Starts the stations load for whichever region is now selected.
                reloadRadios();

                break;

            default:
                // Stations branch: hides the progress bar, passes the result to the adapter, and
                // shows the empty text when the adapter ends up with no items.
                mPbLoading.setVisibility(View.GONE);
                mAdapter.addItems(data);

                if (mAdapter.getItemCount() == 0) {
                    final String emptyText = getString(R.string.TRANS_GENERAL_LIST_EMPTY);
                    mTvEmpty.setText(emptyText);
                    mTvEmpty.setVisibility(View.VISIBLE);
                } else {
                    mTvEmpty.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<NavigationEntityItem>> loader) {
    }


    // ------------------------------------
    // ----    Broadcast receivers     ----
    // ------------------------------------

    public final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing intent or action is ignored rather than switched on.
            final String action = intent != null ? intent.getAction() : null;

            if (action == null) return;

            switch (action) {
                case "com.garlano.mytuner.events.USER_SELECTED_UPDATE":
                    // Rows are refreshed only when the saved preference says list mode, read from
                    // preferences rather than from the adapter.
                    if (!PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true)) {
                        mAdapter.updateAllViews();
                    }
                    break;
            }
        }
    };

    /**
     * On connect it reads the playback state and metadata the controller already holds, so the
     * playing station is marked without waiting for a change callback; on disconnect both are
     * cleared.
     */
    public class ConnectionListener implements MyMediaBrowserConnection.ConnectionListener {
        @Override
        public void onConnected() {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();

            // Loading counts as playing, so a station being buffered is already marked.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());
            currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());
            if (mAdapter != null) {
                mAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }

        @Override
        public void onDisconnected() {
            isPlaying = false;
            currentPlayable = null;
            if (mAdapter != null) {
                mAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }
    }

    /**
     * Each callback re-reads the controller rather than its argument and updates one value only:
     * metadata changes update currentPlayable, state changes update isPlaying, and the other value
     * is reused as it was.
     */
    public class DataListener implements MyMediaBrowserConnection.DataListener {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();

            currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());
            if (mAdapter != null) {
                mAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();

            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());
            if (mAdapter != null) {
                mAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }
    }
}

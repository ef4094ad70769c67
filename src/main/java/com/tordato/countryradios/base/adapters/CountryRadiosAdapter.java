/*
 * Shows navigation entities such as stations as grid or list cells, with native ad cells mixed in
 * for free users, and is abstract so subclasses pick the sort order. addItems replaces the content
 * and hands off to reorderItems, which strips old ads, sorts by the subclass's getOrder code,
 * links Playable entries into a previous/next chain, and reinserts ads at computed positions
 * before notifying the RecyclerView. mItems is the shared state every other method reads; view
 * type, span size, binding and ids all branch on whether an entry is an ad, a FavoriteEntityItem
 * wrapper or a plain entity. updateSelected keeps the index of the playing entry for the selected
 * highlight, and clicks from the holders unwrap favorites before reaching the listener.
 */
package com.tordato.countryradios.base.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.natives.AdvancedNativeAd;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.navigation.entities.FavoriteEntityItem;
import com.garlano.ituner.ui.view.SquareRelativeLayout;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.radios.tr.R;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Every adapter position maps directly to an index in mItems, so inserting or removing ads shifts
 * the positions of all later entities.
 */
public abstract class CountryRadiosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CountryRadiosAdapter";

    /**
     * Both callbacks receive the unwrapped entity, never the FavoriteEntityItem wrapper, because
     * onAdapterItemClicked unwraps first.
     */
    public interface OnItemClickedListener {
        void onFavoriteClicked(NavigationEntityItem item);
        void onItemClicked(NavigationEntityItem item);
    }

    /**
     * Holds NavigationEntityItem objects, possibly FavoriteEntityItem wrappers, interleaved with
     * AdvancedNativeAd objects, which is why it is typed as Object.
     */
    public final ArrayList<Object> mItems = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the context alive; reorderItems returns early
     * without sorting or notifying once it has been cleared.
     */
    public final WeakReference<Context> mContext;
    public final Drawable mItemPlaceholder;
    public OnItemClickedListener mOnItemClickedListener;
    /**
     * Number of grid columns; reorderItems uses it as the first ad position in grid mode and as
     * the row width when fitting ads into rows.
     */
    public int mGridSpanCount;
    /**
     * -1 means no row is highlighted; any other value is an index into mItems and goes stale
     * whenever ads or items move.
     */
    public int mCurrentlyPlayingIndex = -1;
    /**
     * Chooses view type 1 or 2 for entities and the grid or list span resources in getSpanSize.
     */
    public boolean mGridModeEnabled = true;

    public CountryRadiosAdapter(Context context, int gridSpanCount) {
        mContext = new WeakReference<>(context);
        mItemPlaceholder = AppCompatDrawableManager.get().getDrawable(context, R.drawable.mytuner_vec_placeholder_stations);
        mGridSpanCount = gridSpanCount;

        // Stable ids come from getItemId, so a favorite keeps its id across reorders while other
        // items are identified by their hashCode.
        setHasStableIds(true);
    }

    /**
     * The old range is announced as removed, its ads are destroyed, and the list is cleared before
     * anything is added; a null or empty collection leaves the adapter empty.
     */
    public void addItems(Collection<? extends NavigationEntityItem> items) {
        if (!mItems.isEmpty())
            notifyItemRangeRemoved(0, mItems.size());
        cancelNativeAdRequests();
        mItems.clear();
        if (items != null && !items.isEmpty()) {
            Crashlytics.log("CountryRadiosAdapter: adding items=" + items.size() + " with ordering=" + getOrder());
            mItems.addAll(items);
            reorderItems(true); // notifies the inserted range
            // Positions were just rebuilt, so the highlight is dropped until updateSelected runs
            // again.
            mCurrentlyPlayingIndex = -1;
        }
    }

    /**
     * Only stops each ad; the ads stay in mItems until removed by the caller.
     */
    public final void cancelNativeAdRequests() {
        for (Object item : mItems)
            if (item instanceof AdvancedNativeAd)
                ((AdvancedNativeAd)item).onDestroy();
    }

    /**
     * Out-of-range positions give null rather than throwing, which getItemId and getItemViewType
     * rely on to fall through to their defaults.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < mItems.size())
            return mItems.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        if (item instanceof FavoriteEntityItem) {
            return ((FavoriteEntityItem)item).getUniqueId();
        } else if (item != null) {
            return item.hashCode();
        }
        // Reached only for out-of-range positions or null entries.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 3 = ad, 1 = grid item, 2 = list item
        if (getItem(position) instanceof AdvancedNativeAd)
            return 3;

        // Entities share one type per mode, so toggling mGridModeEnabled changes every non-ad
        // row's holder on the next bind.
        return mGridModeEnabled ? 1 : 2;
    }

    /**
     * Each of the four cases reads its own integer resource; onBindViewHolder also uses the result
     * to set the SquareRelativeLayout ratio.
     */
    public int getSpanSize(int position) {
        if (getItem(position) instanceof AdvancedNativeAd) {
            if (mGridModeEnabled)
                return mContext.get().getResources().getInteger(R.integer.v_best_span_ad_grid);
            return mContext.get().getResources().getInteger(R.integer.v_best_span_ad_list);
        }
        if (mGridModeEnabled)
            return mContext.get().getResources().getInteger(R.integer.v_best_span_item_grid);
        return mContext.get().getResources().getInteger(R.integer.v_best_span_item_list);
    }

    /**
     * Subclasses return 1 for ranking, 2 for alphabetical, 3 for insertion order; any other value
     * leaves the items in their given order.
     */
    public abstract int getOrder();

    /**
     * Posting to the main looper lets callers on any thread use this; the true payload sends every
     * row through the partial bind that only refreshes favorite icons and selection.
     */
    public void updateAllViews() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRangeChanged(0, getItemCount(), true);
                    }
                });
    }

    /**
     * Finds the first entry whose unwrapped entity equals currentRadio; an inactive radio, empty
     * list or no match gives -1. With old index 4 and a match at 7, row 4 gets a full rebind to
     * clear its highlight and row 7 a payload rebind to set it.
     */
    public void updateSelected(boolean radioActive, Playable currentRadio) {
        int oldSelected = mCurrentlyPlayingIndex;

        if (mItems.isEmpty()) {
            mCurrentlyPlayingIndex = -1;
        } else if (radioActive) {
            boolean containsInTheList = false;
            for (int i = 0; i < mItems.size(); i++) {
                Object item = mItems.get(i);
                Object entity = (item instanceof FavoriteEntityItem) ? ((FavoriteEntityItem)item).getItem() : item;
                if (currentRadio != null && currentRadio.equals(entity)) {
                    containsInTheList = true;
                    mCurrentlyPlayingIndex = i;
                    break;
                }
            }
            if (!containsInTheList) {
                mCurrentlyPlayingIndex = -1;
            }
        } else {
            mCurrentlyPlayingIndex = -1;
        }

        if (oldSelected != -1)
            notifyItemChanged(oldSelected);

        if (mCurrentlyPlayingIndex != -1)
            notifyItemChanged(mCurrentlyPlayingIndex, true);
    }

    public void reorderItems(boolean animate) {
        final Context context = mContext.get();
        if (context == null)
            return;

        // 1. Remove previously inserted ads
        Iterator<Object> itemsIterator = mItems.iterator();
        while (itemsIterator.hasNext()) {
            Object next = itemsIterator.next();
            if (next instanceof AdvancedNativeAd) {
                ((AdvancedNativeAd) next).onDestroy();
                itemsIterator.remove();
            }
        }

        // 2. Sort objects
        int order = getOrder();
        // Raw type because mItems is a list of Object; each comparator comes from
        // AdapterComparator.
        Comparator cmp;
        if (order == 1) {
            cmp = new AdapterComparator.RankingComparator();
        } else if (order == 2) {
            cmp = new AdapterComparator.AlphabeticComparator(context, true);
        } else if (order == 3) {
            cmp = new AdapterComparator.InsertionComparator(true);
        } else {
            cmp = null;
        }
        if (cmp != null) {
            switch (getOrder()) {
                case 1:
                    Log.d(TAG, "Using ORDER_TYPE_RANKING");
                    Collections.sort(mItems, cmp);
                    break;
                case 2:
                    Log.d(TAG, "Using ORDER_TYPE_ALPHABETIC");
                    Collections.sort(mItems, cmp);
                    break;
                case 3:
                    Log.d(TAG, "Using ORDER_TYPE_INSERTION");
                    Collections.sort(mItems, cmp);
                    break;
                default:
                    Collections.sort(mItems, cmp);
                    Log.d(TAG, "Using default comparator");
                    break;
            }
            Collections.sort(mItems, cmp);
        }

        // 3. Set playables references (previous-next tracks)
        Playable previous = null;
        // Only Playable entries are linked, so ads and other items are skipped. The first Playable
        // gets no previous and the last gets no next.
        for (Object object : mItems)
            if (object instanceof Playable) {
                Playable current = (Playable) object;
                current.setPreviousPlayable(previous);
                if (previous != null) {
                    previous.setNextPlayable(current);
                }
                previous = current;
            }
        if (previous != null)
            previous.setNextPlayable(null);

        // ADS
        if (!mItems.isEmpty() && AppSettingsManager.getInstance().isFree()) {
            int spanAdInterval = mContext.get().getResources().getInteger(R.integer.v_best_span_ad_interval);
            int spanAdSize = mContext.get().getResources().getInteger(R.integer.v_best_span_ad_grid);
            // The first ad follows the first full row in grid mode, or the first item in list
            // mode.
            int currentPos = mGridModeEnabled ? mGridSpanCount : 1;
            // The loop runs adCount plus one times, stopping early once the insert position passes
            // the end; with 25 items and an interval of 10 that is up to three ads.
            int adCount = mItems.size() / spanAdInterval;

            for (int i = 0; i <= adCount; i++) {
                AdvancedNativeAd nativeAd = new AdvancedNativeAd(mContext.get());
                nativeAd.setLayoutResource(R.layout.v_best_native_ad_small_v4);

                // the interval and where the ad should be inserted depends on the type of grid
                int posToInsert = currentPos + ((spanAdInterval * i) + i);
                if (mGridModeEnabled) {
                    // Earlier ads each take spanAdSize spans instead of one, so (spanAdSize - 1) *
                    // i is added before taking the column modulo the span count; lastSpan is the
                    // column where the ad would end. With 3 columns, ad size 2 and a start column
                    // of 2, lastSpan is 3, so the ad moves back one slot to end in the last
                    // column.
                    int lastSpan = ((spanAdSize - 1) * i + posToInsert) % mGridSpanCount + spanAdSize - 1;
                    if (lastSpan >= mGridSpanCount) {
                        posToInsert -= lastSpan - mGridSpanCount + 1;
                    }
                }
                // Equal to the size is still allowed, which appends the ad at the end.
                if (posToInsert > mItems.size())
                    break;
                mItems.add(posToInsert, nativeAd);
            }
        }
        // animate pairs with the removal announced in addItems; otherwise the same range is
        // reported as changed.
        if (animate) {
            notifyItemRangeInserted(0, mItems.size());
        } else {
            notifyItemRangeChanged(0, mItems.size());
        }
    }

    /**
     * Types 1, 2 and 3 come from getItemViewType; any other value returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            if (viewType != 2) {
                if (viewType != 3) {
                    return null;
                }
                return new AdViewHolder(parent);
            }
            return new ListViewHolder(parent, R.layout.v_best_list_item);
        }
        return new GridViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (holder instanceof GridViewHolder) {
            // Unwraps favorites so title and image come from the underlying entity.
            NavigationEntityItem entityItem = (item instanceof FavoriteEntityItem) ? ((FavoriteEntityItem) item).getItem() : (NavigationEntityItem) item;
            if (entityItem != null) {
                GridViewHolder vh = (GridViewHolder) holder;
                Picasso p = Picasso.get();

                // Set title
                CharSequence stationTitle = entityItem.getTitle(mContext.get());
                // Set image
                String imageItemUrl = entityItem.getImageURL(true);

                vh.mTvTitle.setText(stationTitle);

                // A recycled view may still have a pending load for its previous item; cancelling
                // it before resetting the placeholder keeps an earlier image from landing on this
                // row.
                p.cancelRequest(vh.mIvIcon);
                vh.mIvIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations);
                if (imageItemUrl == null || imageItemUrl.isEmpty()) {
                    vh.mIvIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations);
                } else {
                    // Tagging with the context lets Picasso pause or cancel these requests as a
                    // group for that context.
                    p.load(imageItemUrl)
                            .tag(mContext.get())
                            .placeholder(mItemPlaceholder)
                            .error(mItemPlaceholder)
                            .into(vh.mIvIcon);
                }
            }
        } else if (holder instanceof ListViewHolder) {
            NavigationEntityItem entityItem = (item instanceof FavoriteEntityItem) ? ((FavoriteEntityItem) item).getItem() : (NavigationEntityItem) item;
            if (entityItem != null) {
                ListViewHolder vh = (ListViewHolder) holder;
                Picasso p = Picasso.get();

                // Set title
                CharSequence stationTitle = entityItem.getTitle(mContext.get());
                // Set subtitle
                CharSequence stationSubtitle = entityItem.getSubTitle(mContext.get());
                // Set image
                String imageItemUrl = entityItem.getImageURL(true);

                // Set title
                vh.mTvTitle.setText(stationTitle);
                // Set subtitle
                vh.mTvSubtitle.setText(stationSubtitle);
                // Set Favorite
                vh.updateFavoriteImage(entityItem);
                // Set Image
                if (vh.mIvIcon != null) {
                    p.cancelRequest(vh.mIvIcon);
                    vh.mIvIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations);
                    if (imageItemUrl == null || imageItemUrl.isEmpty()) {
                        vh.mIvIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations);
                    } else {
                        p.load(imageItemUrl)
                                .tag(mContext.get())
                                .placeholder(mItemPlaceholder)
                                .error(mItemPlaceholder)
                                .into(vh.mIvIcon);
                    }
                }
            }
        } else if (holder instanceof AdViewHolder) {
            // The ad is a View reused across holders, so it is detached from any earlier parent
            // first, since Android allows a view only one parent.
            AdvancedNativeAd nativeAd = (AdvancedNativeAd) item;
            if (nativeAd.getParent() instanceof ViewGroup)
                ((ViewGroup) nativeAd.getParent()).removeView(nativeAd);

            AdViewHolder vh = (AdViewHolder) holder;
            vh.mContainer.removeAllViews();
            vh.mContainer.addView(nativeAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Loading starts only when the ad reports it can reload, passing the consent module's
            // personalized-ads flag.
            if (nativeAd.canReload())
                nativeAd.startLoading(MyApplication.getInstance().getAdsConsentModule().arePersonalizedAdsDisabled());
        }
        
        // Square cells get a ratio of one over their span size, so a cell spanning 2 columns gets
        // 0.5.
        if (holder.itemView instanceof SquareRelativeLayout) {
            ((SquareRelativeLayout)holder.itemView).setRatio(1f / getSpanSize(position));
        }
        
        // Highlights the row of the currently playing entry as set by updateSelected.
        holder.itemView.setSelected(position == mCurrentlyPlayingIndex);
    }
    
    /**
     * A non-empty payload comes from updateSelected, updateAllViews or a favorite click and only
     * refreshes the favorite icon of list rows; an empty one falls back to super, which runs the
     * full two-argument bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Object item = getItem(position);
        if (item instanceof FavoriteEntityItem) {
            item = ((FavoriteEntityItem) item).getItem();
        }
        
        if (!payloads.isEmpty()) {
            if (holder instanceof ListViewHolder) {
                ListViewHolder vh = (ListViewHolder ) holder;
                vh.updateFavoriteImage((NavigationEntityItem) item);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }

        holder.itemView.setSelected(position == mCurrentlyPlayingIndex);
    }
    
    /**
     * Both the favorite button and the whole row share one click handler, and the clicked view's
     * id tells them apart in onAdapterItemClicked.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageButton mIbFav;
        public final ImageView mIvIcon;
        public final TextView mTvTitle, mTvSubtitle;

        public ListViewHolder(ViewGroup parent, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));

            mIbFav = itemView.findViewById(R.id.ib_icon_fav);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvSubtitle = itemView.findViewById(R.id.tv_subtitle);

            if (mIbFav != null)
                mIbFav.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the holder is being removed or the layout is pending, so
            // such clicks are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                NavigationEntityItem item = (NavigationEntityItem)getItem(position);
                onAdapterItemClicked(item, v.getId(), position);
            }
        }

        /**
         * Looks up favorite state in the database on every call; items that aren't UserSelectable,
         * and podcast episodes, leave the button as it is.
         */
        public final void updateFavoriteImage(NavigationEntityItem entityItem) {
            // Show favorite image based on entity item
            if (entityItem instanceof UserSelectable && !(entityItem instanceof PodcastEpisode)) {
                boolean isFavorite = UserSelectedEntity.isFavorite(
                        MyApplication.getInstance().getDaoSession(), (UserSelectable) entityItem);
                mIbFav.setImageResource(isFavorite ? R.drawable.cr_grid_action_favorite_filled : R.drawable.cr_grid_action_favorite);
                mIbFav.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Has no favorite button, so its clicks always reach onItemClicked.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView mIvIcon;
        public final TextView mTvTitle;

        public GridViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_best_grid_item, parent, false));

            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvTitle = itemView.findViewById(R.id.tv_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                NavigationEntityItem item = (NavigationEntityItem)getItem(position);
                onAdapterItemClicked(item, v.getId(), position);
            }
        }
    }
    
    /**
     * Only provides a container; onBindViewHolder moves the ad view itself into it on each bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup mContainer;

        public AdViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v_best_ad_item, parent, false));

            mContainer = itemView.findViewById(R.id.ad_container);
        }
    }

    /**
     * Null items are ignored and favorites are unwrapped before the listener sees them. A favorite
     * click also rebinds its row with a payload after the listener returns, so the icon shows
     * whatever favorite state the listener left.
     */
    public final void onAdapterItemClicked(NavigationEntityItem item, int clickedViewId, int position) {
        if (item == null)
            return;

        if (item instanceof FavoriteEntityItem) {
            item = ((FavoriteEntityItem) item).getItem();
        }
        
        boolean isFavoriteClick = clickedViewId == R.id.ib_icon_fav;
        if (mOnItemClickedListener != null) {
            if (isFavoriteClick) {
                mOnItemClickedListener.onFavoriteClicked(item);
            } else {
                mOnItemClickedListener.onItemClicked(item);
            }
        }

        if (isFavoriteClick) {
            notifyItemChanged(position, true);
        }
    }
}

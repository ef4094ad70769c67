/*
 * Shows a list of user-selectable playable items as either list rows or square grid cells, with
 * native ads mixed in between them, on top of ContentNativeAdsAdapter. isGridModeEnabled picks the
 * view type, the span sizes and how ads are placed, so every one of these reads the current mode
 * when it is called. Full binds load the image with Picasso, and in list mode they also set the
 * subtitle and favorite icon. Partial binds, triggered by a payload, refresh only the favorite
 * icon and the selected state. updateSelected tracks the playing item by its index in the mixed
 * item list, and the view holders send clicks back through a weak reference to the adapter.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlano.android.getWeak
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.remoteconfig.radiotitles.TestRadioTitles
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.radios.tr.R
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

/**
 * Adapter for tab in main screen
 */
class HomeTabItemAdapter <T: UserSelectable>(
    private val layoutInflater: LayoutInflater,
    private val itemPlaceholder: Drawable?,
    private val gridSpanCount: Int,
    private val getAdSpanSize: GetContentAdsSpanSize,
    private val getContentSpanSize: GetContentAdsSpanSize,
    private val getAdapterAdInterval: GetAdapterAdInterval,
    private val testRadioTitles: TestRadioTitles
) : ContentNativeAdsAdapter<T>() {

    /**
     * Called once at construction and again in onContentItemsChanged, so list subtitles use the
     * location cached at those moments rather than a fresh one for each bind.
     */
    private val getLocation: GetLastLocationAny = GetLastLocationAny

    /**
     * An index into itemsUnion, which counts ad slots, so it is an adapter position and not an
     * index into the content list. NO_POSITION means no row is highlighted.
     */
    private var currentlyPlayingIndex = RecyclerView.NO_POSITION
    private var location: UserLocation? = getLocation()

    /**
     * This is not stored anywhere else; span sizes, the content view type and ad injection each
     * read it at the moment they run.
     */
    var isGridModeEnabled = false
    /**
     * While this is null, clicks, favorite taps and long clicks do nothing beyond their
     * bookkeeping.
     */
    var onItemActionListener: OnItemActionListener<in T>? = null


    override fun getAdSpanSize(resources: Resources): Int {
        return getAdSpanSize(resources, isGridModeEnabled)
    }

    override fun getContentSpanSize(resources: Resources): Int {
        return getContentSpanSize(resources, isGridModeEnabled)
    }

    /**
     * Each holder gets only a weak reference to the adapter. Any view type other than the two
     * constants throws.
     */
    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View
        return when (viewType) {
            VIEW_TYPE_LIST -> {
                v = layoutInflater.inflate(R.layout.v_best_list_item_alternative, parent, false)
                ListViewHolder<T>(v, getWeak(this))
            }
            VIEW_TYPE_GRID -> {
                v = layoutInflater.inflate(R.layout.v_best_grid_item_alternative, parent, false)
                GridViewHolder<T>(v, testRadioTitles, getWeak(this))
            }
            else -> {
                throw IllegalArgumentException("Unrecognized viewType=$viewType")
            }
        }
    }

    /**
     * All content items share one view type, so switching mode changes every content row at once
     * and never gives a mix.
     */
    override fun getContentViewType(): Int {
        return if (isGridModeEnabled) {
            VIEW_TYPE_GRID
        } else {
            VIEW_TYPE_LIST
        }
    }

    /**
     * injectAdsOnGrid receives a factory for small native ads, the content, the column count (0 in
     * list mode), the ad span for the current mode and the ad interval from resources.
     */
    override fun injectNativeAds(context: Context, contentItems: List<T>): List<ItemNativeAdUnion<T>> {
        return injectAdsOnGrid(
            {
                AdvancedNativeAd(context).apply {
                    setLayoutResource(R.layout.v_best_native_ad_small_v4)
                }
            },
            contentItems,
            if (isGridModeEnabled) gridSpanCount else 0,
            if (isGridModeEnabled) {
                getAdSpanSize(context.resources, true)
            } else {
                getAdSpanSize(context.resources, false)
            },
            getAdapterAdInterval(context.resources)
        )
    }

    /**
     * A recycled holder may still have a Picasso load pending from its previous item, so the load
     * is cancelled before the placeholder is set. This keeps an old image from landing in the new
     * row. A null or empty imageURL leaves the placeholder in place, and a null itemPlaceholder
     * throws.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val playable = getContentItem(position)
        if (playable != null) {
            if (holder is HomeTabItemAdapter.GridViewHolder<*>) {
                val vh = holder as HomeTabItemAdapter.GridViewHolder<T>
                val ph = itemPlaceholder!!
                Picasso.get().cancelRequest(vh.ivIcon)
                vh.tvTitle.text = playable.title
                vh.ivIcon.setImageDrawable(ph)

                val imageURL: String = playable.imageURL ?: ""
                if (imageURL.isNotEmpty()) {
                    // Load icon from web into ImageView
                    Picasso.get()
                        .load(imageURL)
                        .placeholder(ph)
                        .error(ph)
                        .into(vh.ivIcon)
                }
            } else if (holder is HomeTabItemAdapter.ListViewHolder<*>) {
                val vh = holder as HomeTabItemAdapter.ListViewHolder<T>
                val ph = itemPlaceholder!!
                val title: String = playable.title.toString()
                // The subtitle is computed from the location cached on the adapter and reached
                // through the holder's weak reference, so it gets null if the adapter has been
                // collected.
                val subtitle: String = playable.getSubTitle(vh.adapter.get()?.location).toString()
                vh.tvTitle.text = title
                vh.tvSubtitle.text = subtitle

                val imageURL: String = playable.imageURL ?: ""

                if (vh.ivIcon != null) {
                    Picasso.get().cancelRequest(vh.ivIcon)

                    vh.ivIcon.setImageDrawable(ph)

                    if (imageURL.isNotEmpty()) {
                        // Load icon from web into ImageView
                        Picasso.get()
                            .load(imageURL)
                            .tag(vh.itemView.context)
                            .placeholder(ph)
                            .error(ph)
                            .into(vh.ivIcon)
                    }
                }

                // The favorite state is queried from the database on every bind and never cached,
                // so each rebind shows the current stored value.
                val isFavorite = UserSelectedEntityQueries.isFavorite(MyApplication.instance.daoSession, playable)
                val favImage =
                    if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite

                vh.ibFav.setImageResource(favImage)
                vh.ibFav.setVisibility(View.VISIBLE)
            }
        }

        // The ratio is the reciprocal of the content span size, for example 1f / 2 = 0.5 when the
        // content span is 2.
        if (holder.itemView is SquareRelativeLayout) {
            val squareRelativeLayout = holder.itemView as SquareRelativeLayout
            squareRelativeLayout.setRatio(1f / getContentSpanSize(squareRelativeLayout.resources))
        }
        // This is set on every bind, so a recycled view that was highlighted does not keep its
        // highlight on another position.
        holder.itemView.isSelected = (position == currentlyPlayingIndex)
    }

    /**
     * A new item list can shift positions, so the old highlight index is dropped, and the location
     * is refreshed for the new subtitles.
     */
    override fun onContentItemsChanged() {
        currentlyPlayingIndex = RecyclerView.NO_POSITION
        location = getLocation()
    }

    /**
     * Passing a payload sends every row through the partial bind, which refreshes the favorite
     * icons and selection without reloading images.
     */
    fun updateAllViews() {
        notifyItemRangeChanged(0, itemCount, true)
    }

    /**
     * Ads are skipped, and the first item whose mediaID matches wins. If nothing matches,
     * indexOfFirst returns -1, which equals NO_POSITION, so nothing is highlighted. The old row is
     * notified without a payload, which gives it a full rebind, while the new row gets a payload
     * and only a partial rebind.
     */
    fun updateSelected(isPlaying: Boolean, id: MediaServiceMediaId?) {
        val prevSelectedIndex = currentlyPlayingIndex

        // A null id, an empty list or a stopped state all clear the highlight.
        if (id != null && itemsUnion.isNotEmpty() && isPlaying) {
            currentlyPlayingIndex = itemsUnion.indexOfFirst {
                it is ItemNativeAdUnion.Item<*> &&
                        id.equalsMediaId((it.value as UserSelectable).mediaID)
            }
        } else {
            currentlyPlayingIndex = RecyclerView.NO_POSITION
        }

        if (prevSelectedIndex != RecyclerView.NO_POSITION) {
            notifyItemChanged(prevSelectedIndex)
        }

        if (currentlyPlayingIndex != RecyclerView.NO_POSITION) {
            notifyItemChanged(currentlyPlayingIndex, true)
        }
    }

    /**
     * Returns false when no payload is given, and true after refreshing only the favorite icon
     * (for list rows) and the selected state.
     */
    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ): Boolean {
        if (payloads.isEmpty()) {
            return false
        }

        if (holder is HomeTabItemAdapter.ListViewHolder<*>) {
            // The item is cast without a null check, so a position with no content item throws
            // here.
            val isFavorite =
                UserSelectedEntityQueries.isFavorite(MyApplication.instance.daoSession, getContentItem(position) as UserSelectable)
            val vh = holder as HomeTabItemAdapter.ListViewHolder<T>
            val favImage =
                if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite

            vh.ibFav.setImageResource(favImage)
            vh.ibFav.setVisibility(View.VISIBLE)
        }

        holder.itemView.isSelected = (position == currentlyPlayingIndex)
        return true
    }

    /**
     * Holds the adapter only weakly, so a click that arrives after the adapter has been collected
     * is ignored.
     */
    class GridViewHolder<T: UserSelectable>(
        view: View,
        titles: TestRadioTitles?,
        val adapter: WeakReference<HomeTabItemAdapter<T>>
    ) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)

        override fun onClick(v: View) {
            val adapter = adapter.get() ?: return
            // bindingAdapterPosition is NO_POSITION while the holder is not bound to a valid
            // position, for example during pending updates, and such clicks are dropped.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val item = adapter.getContentItem(position)
                if (item != null) {
                    adapter.onItemActionListener?.onItemClicked(item)
                }
            }
        }

        init {
            when (titles) {
                TestRadioTitles.TRANSLUCENT_TITLE -> {
                    tvTitle.visibility = View.VISIBLE
                    tvTitle.setBackgroundResource(R.color.cr_playable_name_overlay)
                }
                TestRadioTitles.OPAQUE_TITLE -> {
                    tvTitle.visibility = View.VISIBLE
                    tvTitle.setBackgroundResource(R.color.cr_playable_name_overlay_opaque)
                }
                // NO_TITLE hides the title. Any other value, including null, keeps the layout's own
                // title styling.
                TestRadioTitles.NO_TITLE -> tvTitle.visibility = View.GONE
                else -> {}
            }
            view.setOnClickListener(this)
            // Returns true in every case, even when the adapter is gone or the position is
            // invalid, so the long press is always consumed. The listener is not told which item
            // was pressed.
            view.setOnLongClickListener {
                val adapter = adapter.get() ?: return@setOnLongClickListener true

                val position = bindingAdapterPosition

                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemActionListener?.onItemLongClicked()
                }

                true
            }
            FSWrapper.unmask(view)
        }
    }

    /**
     * The whole row and the favorite button share one onClick, which tells them apart by view id.
     */
    class ListViewHolder<T: UserSelectable>(view: View, val adapter: WeakReference<HomeTabItemAdapter<T>>) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvSubtitle: TextView = view.findViewById(R.id.tv_subtitle)
        val ibFav: ImageButton = view.findViewById(R.id.ib_icon_fav)

        override fun onClick(v: View) {
            val adapter = adapter.get() ?: return
            val position = bindingAdapterPosition

            if (position != RecyclerView.NO_POSITION) {
                val id = v.id

                // Once the listener has run, the row is rebound with a payload, and that rebind
                // reads the favorite state from the database again to update the icon.
                if (ibFav != null && id == ibFav.id) {
                    val item = adapter.getContentItem(position)
                    if (item != null) {
                        adapter.onItemActionListener?.onFavoriteClicked(item)
                        adapter.notifyItemChanged(position, true)
                    }
                } else if (id == itemView.id) {
                    val item = adapter.getContentItem(position)
                    if (item != null) {
                        adapter.onItemActionListener?.onItemClicked(item)
                    }
                }
            }
        }

        init {
            if (ibFav != null) {
                ibFav.setOnClickListener(this)
            }
            view.setOnClickListener(this)
            view.setOnLongClickListener {

                val adapter = adapter.get() ?: return@setOnLongClickListener true

                val position = bindingAdapterPosition

                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemActionListener?.onItemLongClicked()
                }

                true
            }
            FSWrapper.unmask(view)
        }
    }

    /**
     * Item clicks and favorite taps receive the content item, but long clicks receive nothing.
     */
    interface OnItemActionListener<T> {
        fun onItemClicked(playable: UserSelectable)
        fun onFavoriteClicked(playable: UserSelectable)
        fun onItemLongClicked()
    }

    companion object {
        /**
         * Only these two values are accepted by getContentViewHolder.
         */
        private const val VIEW_TYPE_LIST = 2
        private const val VIEW_TYPE_GRID = 1
    }
}

/*
 * Merges a subclass's content items with native ad rows into one list that backs a RecyclerView,
 * handling ad rows itself and passing content rows to abstract subclass hooks. Content enters
 * through setItems or refreshLayoutForNativeAds, which both go through replaceNativeAds: it
 * destroys the ads it holds, then lets the subclass interleave new ads when the app is free, or
 * wraps the items plainly otherwise. View type 0 is reserved for ads, and grid span sizes come
 * from the subclass for each row kind. onDestroy releases every ad still held.
 */
package com.tordato.countryradios.base.adapters

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import androidx.recyclerview.widget.RecyclerView

import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion.Item
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion.NativeAd
import com.tordato.radios.tr.R

/** A Simple base class for adapters that can include ads inside items list */
abstract class ContentNativeAdsAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val itemsUnion = mutableListOf<ItemNativeAdUnion<T>>()
    /**
     * Rebuilt on each access and skips ads, so an index here differs from an adapter position once
     * ads are present.
     */
    val items: List<T> get() = itemsUnion.filterIsInstance<Item<T>>().map { it.value }


    abstract fun getContentSpanSize(resources: Resources): Int
    /**
     * Gives an ad row the ad span and every other row the content span, for use by a grid span
     * lookup.
     */
    fun getSpanSize(resources: Resources, position: Int): Int {
        return when (itemsUnion[position]) {
            is NativeAd<*> -> getAdSpanSize(resources)
            else -> getContentSpanSize(resources)
        }
    }
    abstract fun getAdSpanSize(resources: Resources): Int
    abstract fun getContentViewType(): Int

    abstract fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ): Boolean

    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /** This function can be used to manipulate the items which have native ads injected in them. **/
    abstract fun onContentItemsChanged()

    final override fun getItemCount() = itemsUnion.size

    /**
     * Ads always get type 0, so getContentViewType must return another value, or
     * onCreateViewHolder would build ad holders for content rows.
     */
    final override fun getItemViewType(position: Int): Int {
        return when (itemsUnion[position]) {
            is NativeAd<*> -> 0
            else -> getContentViewType()
        }
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdViewHolder) {
            // The cast relies on an AdViewHolder only being bound at a position that holds a
            // NativeAd.
            val nativeAd = (itemsUnion[position] as NativeAd).nativeAd
            val adParent = nativeAd.parent
            // A View can have only one parent, and the ad view may still sit in the container of a
            // holder it was bound to before, so it is detached first to keep addView from
            // throwing.
            if (adParent is ViewGroup) adParent.removeView(nativeAd)
            holder.container.removeAllViews()
            holder.container.addView(nativeAd, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            // A load is requested on bind only when canReload allows it, passing whether
            // personalized ads are disabled.
            if (nativeAd.canReload()) nativeAd.startLoading(MyApplication.getInstance().adsConsentModule.arePersonalizedAdsDisabled())
        } else {
            onBindContentViewHolder(holder, position)
        }
    }

    final override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.v_best_ad_item, parent, false)
                // The ratio is the inverse of the ad span, so an ad span of 2 gives 0.5.
                AdViewHolder(
                    view,
                    1f / getAdSpanSize(parent.context.resources)
                )
            }
            else -> getContentViewHolder(parent, viewType)
        }
    }

    final override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The subclass returns true when it applied the payloads itself; otherwise the row is
        // fully rebound, which also covers ad rows.
        val wasHandledByDerivedOverload = onBindContentViewHolder(holder, position, payloads)
        if (!wasHandledByDerivedOverload) {
            onBindViewHolder(holder, position)
        }
    }


    /**
     * Rebuilds ads around the current content and redraws every row; the item count changes when
     * ads are added or removed.
     */
    fun refreshLayoutForNativeAds(ctx: Context) {
        replaceNativeAds(ctx, items)
        notifyDataSetChanged()
    }

    fun replaceNativeAds(ctx: Context, items: List<T>) {
        // Ads are destroyed before they are dropped from the list, so none is discarded while
        // still live.
        itemsUnion.forEach {
            if (it is ItemNativeAdUnion.NativeAd) it.nativeAd.onDestroy()
        }
        itemsUnion.removeAll { it is NativeAd }
        val newItemsUnion = if (AppSettingsManager.isFree()) {
            injectNativeAds(ctx, items)
        } else {
            items.map { Item<T>(it) }
        }
        // When called from refreshLayoutForNativeAds, the content list is a separate copy built by
        // the items getter, so clearing here does not empty it.
        itemsUnion.clear()
        itemsUnion.addAll(newItemsUnion)
    }

    abstract fun injectNativeAds(ctx: Context, items: List<T>): List<ItemNativeAdUnion<T>>

    /**
     * Removal is reported with the old size before the list is replaced, and insertion with the
     * new size afterwards.
     */
    fun setItems(activity: Context, newItems: List<T>) {
        if (itemsUnion.isNotEmpty()) {
            notifyItemRangeRemoved(0, itemsUnion.size)
        }
        replaceNativeAds(activity, newItems)
        onContentItemsChanged()
        notifyItemRangeInserted(0, itemsUnion.size)
    }

    /**
     * Returns null at ad positions.
     */
    fun getContentItem(position: Int): T? {
        return (itemsUnion[position] as? Item<T>)?.value
    }

    fun onDestroy() {
        for(item in itemsUnion) {
            if (item is NativeAd) {
                item.nativeAd.onDestroy()
            }
        }
    }

    class AdViewHolder(itemView: View, squareRatioTarget: Float) :
        RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById<ViewGroup>(R.id.ad_container)

        init {
            // The ratio is applied only when the inflated root is a SquareRelativeLayout.
            if (itemView is SquareRelativeLayout) {
                itemView.setRatio(squareRatioTarget)
            }
        }
    }
}

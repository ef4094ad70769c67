/*
 * Attaches either the search adapter or the home tab adapter to a RecyclerView, together with a
 * WrapContentGridLayoutManager. Both methods read the UI remote config from the application
 * instance and size the grid by its totalSpan. Each installs a span lookup that asks the adapter
 * for the span at every position, so the adapter decides how many columns each item or ad covers.
 * Each method returns the adapter it attached, so the caller can feed it data.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.search.SearchAdapter
import com.tordato.radios.tr.R

object PlayableAdapters {

    @JvmStatic
    fun bindSearchAdapter(context: Context, view: RecyclerView): SearchAdapter {
        // The config is read on every call, so a config change affects views bound afterwards but
        // not views already bound.
        val cfg = MyApplication.instance.uiRemoteConfig

        // The tree's SearchAdapter is the CountryRadiosAdapter one, built from the context and the
        // grid width; its spans come from the resources the default lookups read.
        val searchAdapter = SearchAdapter(context, cfg.totalSpan)

        // The manager's column count must match the span the adapter was built with, so both take
        // cfg.totalSpan.
        val layoutManager =
            WrapContentGridLayoutManager(context, cfg.totalSpan)
        // GridLayoutManager calls this for each position during layout, and the adapter's answer
        // must not exceed totalSpan.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return searchAdapter.getSpanSize(position)
            }
        }
        view.adapter = searchAdapter
        view.layoutManager = layoutManager
        return searchAdapter
    }

    @JvmStatic
    fun bindHomeTabItemAdapter(context: Context, view: RecyclerView): HomeTabItemAdapter<UserSelectable> {
        val cfg = MyApplication.instance.uiRemoteConfig

        // The lookups depend on two flags. When the device is a medium smartphone and useFourItems
        // is on, all three lookups switch together to the four-size resources: grid ad span, grid
        // item span and ad interval. The list spans keep their default resources. If either flag
        // is false, the Default objects are used instead.
        val homeTabItemAdapter = HomeTabItemAdapter<UserSelectable>(
            LayoutInflater.from(context),
            AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations),
            cfg.totalSpan,
            if (cfg.isMediumSmartphone && cfg.useFourItems)
                GetContentAdsSpanSize { res, isGrid ->
                    res.getInteger(
                        if (isGrid) R.integer.v_best_four_sizes_span_ad_grid
                        else R.integer.v_best_span_ad_list
                    )
                }
            else GetContentAdsSpanSize.DefaultGetAdsSpan,
            if (cfg.isMediumSmartphone && cfg.useFourItems)
                GetContentAdsSpanSize { res, isGrid ->
                    res.getInteger(
                        if (isGrid) R.integer.v_best_four_sizes_span_item_grid
                        else R.integer.v_best_span_item_list
                    )
                }
            else GetContentAdsSpanSize.DefaultGetContentSpan,
            if (cfg.isMediumSmartphone && cfg.useFourItems)
                GetAdapterAdInterval { res ->
                    res.getInteger(
                        R.integer.v_best_four_sizes_span_ad_interval
                    )
                }
            else GetAdapterAdInterval.Default,
            cfg.testRadioTitles
        )

        val layoutManager =
            WrapContentGridLayoutManager(context, cfg.totalSpan)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // This adapter needs Resources to resolve each span because its lookups read
                // integers. The captured context supplies them.
                return homeTabItemAdapter.getSpanSize(context.resources, position)
            }
        }
        view.adapter = homeTabItemAdapter
        view.layoutManager = layoutManager
        return homeTabItemAdapter
    }

}

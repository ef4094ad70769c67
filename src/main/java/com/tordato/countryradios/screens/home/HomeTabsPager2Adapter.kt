package com.tordato.countryradios.screens.home

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.screens.home.favorites.HomeFavoritesFragment
import com.tordato.countryradios.screens.home.recents.HomeRecentsFragment
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment

/**
 * The ViewPager2 pages of [HomeAbstractFragment]: one per home tab, the favourites and recents tabs
 * with their own screens, every other tab a list of its items. (The older ViewPager version of
 * this class, in HomeTabsPagerAdapter.kt, stays out of the build.)
 */
class HomeTabsPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {

    var tabsData: List<HomeTabInfo>? = null

    /**
     * No pages until tabsData is set.
     */
    override fun getItemCount(): Int = tabsData?.size ?: 0

    /**
     * Pages are only asked for positions below getItemCount, so tabsData is set here.
     */
    override fun createFragment(position: Int): Fragment = when (val type = tabsData!![position].type) {
        HomeTabsRepository.TYPE_FAVORITES -> HomeFavoritesFragment()
        HomeTabsRepository.TYPE_RECENTS -> HomeRecentsFragment()
        else -> HomeTabItemFragment().apply { arguments = bundleOf(HomeTabItemFragment.ARGS_HOME_TAB_TYPE to type) }
    }

    // Pages are keyed by tab type, so new tabs data replaces the pages of tabs that are gone.
    override fun getItemId(position: Int): Long = tabsData!![position].type.hashCode().toLong()

    /**
     * Must agree with getItemId, so that only the pages of tab types still present are kept.
     */
    override fun containsItem(itemId: Long): Boolean = tabsData?.any { it.type.hashCode().toLong() == itemId } ?: false

    fun getTabTitle(position: Int): String? = tabsData?.getOrNull(position)?.name

    /**
     * -1 when no tab has that type or tabsData is still null.
     */
    fun findTabWithType(type: String): Int = findTab { it.type == type }

    /** The first tab the predicate accepts, or -1. */
    fun findTab(predicate: (HomeTabInfo) -> Boolean): Int = tabsData?.indexOfFirst(predicate) ?: -1
}

/** "top stations" → "Top Stations". */
fun CharSequence.capitalizeWords(): String = split(" ").joinToString(" ") { it.replaceFirstChar(Char::titlecase) }

/*
 * Supplies one fragment per HomeTabData entry to the home ViewPager. It picks the fragment class
 * from the tab's type and passes the type and serialized items as arguments. updateTabs replaces
 * the list and notifies the pager; until it is called, the count is 0. A position-keyed map of
 * weak references to created pages is filled in instantiateItem and cleared in destroyItem, and
 * HomeFragment reads it to reach the live page when a tab is reselected.
 */
package com.tordato.countryradios.screens.home

import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.lang.ref.WeakReference

class HomeTabsPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var tabsData: List<HomeTabData>? = null
    /**
     * Weak references let the fragment manager release pages without this map keeping them alive,
     * so a stored entry may still yield null.
     */
    val loadedFragments: SparseArray<WeakReference<Fragment>> =
        SparseArray<WeakReference<Fragment>>()

    override fun getCount(): Int {
        return if (tabsData != null) tabsData!!.size else 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val thePage = if (tabsData != null) tabsData!!.get(position) else null
        return thePage?.mName
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // Recorded after the super call so that it holds the fragment actually attached, which may
        // be a restored one rather than a new one from getItem.
        loadedFragments.put(position, WeakReference<Fragment>(fragment))
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        loadedFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getItem(position: Int): Fragment {
        val item: Fragment
        // The base class calls this only for positions below getCount, which is 0 while tabsData
        // is null.
        val tabData = tabsData!!.get(position)

        val fragmentType = tabData.mTabType

        val argBundle = Bundle()
        argBundle.putString(HomeTabItemFragment.ARG_TAB_TYPE, fragmentType)
        argBundle.putString(HomeTabItemFragment.ARG_ITEMS, tabData.mTabDataSerialized)

        // Unknown types fall back to HomeTabItemFragment, so a tab type not listed here still gets
        // a page.
        when (fragmentType) {
            HomeTabData.SERVER_KEY_POPULAR, HomeTabData.DATA_OTHER_FAVORITES, HomeTabData.TYPE_FAVS -> {
                item = HomeTabItemFragment()
                run { item.setArguments(argBundle) }
            }

            HomeTabData.SERVER_KEY_GENRES -> {
                item = HomeTabItemGenresFragment()
                item.setArguments(argBundle)
            }

            HomeTabData.TYPE_RECENTS, HomeTabData.DATA_OTHER_RECENTS -> {
                item = RecentsFragment()
                item.setArguments(argBundle)
            }

            else -> {
                item = HomeTabItemFragment()
                argBundle.putString(HomeTabItemFragment.ARG_ITEMS, tabData.mTabDataSerialized)
                item.setArguments(argBundle)
            }
        }

        return item
    }

    fun updateTabs(newTabsData: List<HomeTabData>) {
        this.tabsData = newTabsData
        notifyDataSetChanged()
    }

    fun getTabType(pos: Int): String {
        val data = tabsData?.get(pos)?.mTabType
        // Returns an empty string when no tab data is set.
        return data ?: ""
    }

    /**
     * Linear scan that returns the first index whose type matches, or -1 when there is no match or
     * no data. For example, types [FAVORITES, POPULAR] searched for POPULAR give 1.
     */
    fun findTabWithType(tabType: String): Int {
        var foundIndex = -1
        if (tabsData != null) {
            var i = 0
            for (tabData in tabsData!!) {
                if (tabData.mTabType == tabType) {
                    foundIndex = i
                    break
                }
                i++
            }
        }
        return foundIndex
    }
}

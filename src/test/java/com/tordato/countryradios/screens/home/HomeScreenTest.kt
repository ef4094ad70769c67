package com.tordato.countryradios.screens.home

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.repositories.hometabs.HomeTabsResult
import com.garlano.mytuner.dataprovider.DataTestSupport
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.screens.SplashActivity
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R
import com.tordato.stubs.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ContentApiStub
import java.time.Duration

/** The home tab: the server's tabs (or the default ones), each tab's list, favourites and recents, list or grid. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    private lateinit var stub: ContentApiStub

    @Before
    fun setUp() {
        stub = DataTestSupport.startStub()
        AppHost.installProviders()
        AppHost.refuseBindsIfUndeclared(MediaService2::class.java)
    }

    @After
    fun tearDown() {
        AppHost.destroyBoundServices()
        DataTestSupport.stopStub(stub)
    }

    /** From the launcher (init: device, home tabs) to the main screen, which opens on its home tab. */
    private fun openMainFromLauncher(): MainActivity {
        // The launcher path: init, then two seconds for the splash's minimum time, then the
        // started main screen.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        AppHost.runStartedServices(20_000)
        AppHost.idle(Duration.ofSeconds(2))
        return AppHost.openStartedActivity() as MainActivity
    }

    /** The home screen once its tabs are in (they load off the main thread). */
    private fun home(main: MainActivity): HomeTabsFragment {
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val home = host.childFragmentManager.primaryNavigationFragment as HomeTabsFragment
        // The progress view is gone only once the tabs are loaded.
        waitUntil { home.binding.crHomeProgress.visibility == View.GONE }
        return home
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Ten seconds of wall-clock time, polled every 20 ms, because the tabs load off the main
        // thread; the last idle runs what the final background result posted.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tabTitles(home: HomeTabsFragment) =
        (0 until home.binding.crHomeTabs.tabCount).map { home.binding.crHomeTabs.getTabAt(it)!!.text.toString() }

    private fun page(home: HomeTabsFragment, position: Int): Fragment {
        // Without smooth scrolling the page switch is immediate.
        home.binding.crHomeViewPager.setCurrentItem(position, false)
        shadowOf(Looper.getMainLooper()).idle()
        val id = home.tabsPagerAdapter!!.getItemId(position)
        // ViewPager2's FragmentStateAdapter tags each page's fragment "f" followed by its item id.
        return home.childFragmentManager.findFragmentByTag("f$id")!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun titles(page: Fragment): List<String> {
        val adapter = page.requireView().findViewById<RecyclerView>(R.id.rv_list).adapter as HomeTabItemAdapter<*>
        // Titles come from the adapter's items, so rows not laid out count too.
        return adapter.items.map { it.title.toString() }
    }

    /** The shown row (or tile) whose title is the given one. */
    private fun row(page: Fragment, title: String): View {
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // Searches attached children only; first throws if no row has the title.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.tv_title)?.text?.toString() == title }
    }

    @Test
    fun theHomeTabShowsTheServersTabsWithTheirStationsAndATapPlaysOne() {
        val main = openMainFromLauncher()
        val home = home(main)
        assertEquals(listOf("Top", "Podcasts"), tabTitles(home))
        assertEquals(0, home.binding.crHomeViewPager.currentItem)

        // the catalogue comes with the main screen's sync; the open tab reloads when it is done
        AppHost.runStartedServices(60_000)
        // Idles until the open tab has reloaded with the synced catalogue.
        waitUntil { titles(page(home, 0)).isNotEmpty() }
        val stations = listOf("Radyo Boğaziçi", "Ankara Haber FM", "Türkü Radyo", "Kapalı Radyo")
        assertEquals(stations, titles(page(home, 0)))
        // The stations are also laid out on screen, not only held by the adapter.
        assertTrue(AppHost.visibleTexts(main.window.decorView).containsAll(stations))

        row(page(home, 0), "Ankara Haber FM").performClick()
        val clicked = main.viewModel.userActions.value as MainActivityViewModel.UserAction.ClickedItem
        assertEquals(1002L, (clicked.item as Radio).id)
        assertEquals("HOMETAB:REGIONAL_APP_COUNTRY_TOP", clicked.source)

        // the other tab lists its station, then its podcasts
        assertEquals(listOf("Türkü Radyo", "Haftanın Haberleri", "Türkü Sohbetleri"), titles(page(home, 1)))
    }

    @Test
    fun withoutTheServerTheHomeShowsTheDefaultTabsAndTheTopTabListsTheLocalTopStations() {
        // Fills the database before the server goes down, so there are local top stations to list.
        check(API.updateRadios(DataTestSupport.openDatabase(), 0, "countryradios", "1.0", "tr_TR"))
        DataTestSupport.serverDown()
        val main = openMainFromLauncher()
        val home = home(main)

        assertEquals(listOf("Recents", "Favorites", "Top Stations", "Near Me"), tabTitles(home))
        // nothing chosen before: the first tab that is not the user's own
        assertEquals(2, home.binding.crHomeViewPager.currentItem)
        // the country's stations (not the other country's), without the server's list
        assertEquals(setOf("Radyo Boğaziçi", "Ankara Haber FM", "Türkü Radyo", "Kapalı Radyo"), titles(page(home, 2)).toSet())
    }

    @Test
    fun loadedTabsAreReusedWithoutTheServerAndTheChosenTabIsRestored() {
        val main = openMainFromLauncher()
        val home = home(main)
        home.binding.crHomeTabs.getTabAt(1)!!.select()
        // Choosing the second tab stores the key "CUSTOM".
        assertEquals("CUSTOM", PreferencesHelpers.getStringSetting(main, R.string.pref_key_other_home_tab_key, null))

        // the tabs the init loaded are used again, the server is not asked
        stub.stop()
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val again = home(next)
        assertEquals(listOf("Top", "Podcasts"), tabTitles(again))
        assertEquals(1, again.binding.crHomeViewPager.currentItem)
        // The app's own repository still reports REMOTE, from the copy the init loaded.
        assertEquals(HomeTabsResult.Source.REMOTE, MyApplication.getInstance().homeTabsRepository.loadTabs(null, false).source)

        // a deep link to a home tab selects it
        next.viewModel.mutableUserActions.value = MainActivityViewModel.UserAction.DeeplinkSelectHomeTab("REGIONAL_APP_COUNTRY_TOP")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, again.binding.crHomeViewPager.currentItem)

        // after a restart, with the server down, the tabs come from the stored copy
        val restarted = HomeTabsRepository(MyApplication.getInstance()).loadTabs(null, false)
        assertEquals(HomeTabsResult.Source.FALLBACK_CACHED, restarted.source)
        assertEquals(listOf("Top", "Podcasts"), restarted.tabs.map { it.name })
        // The stored first tab keeps all four stations.
        assertEquals(4, restarted.tabs[0].items.size)
    }

    @Test
    fun theListGridSwitchIsStoredAndTheOpenTabFollowsIt() {
        val main = openMainFromLauncher()
        val home = home(main)
        val top = page(home, 0)
        val adapter = top.requireView().findViewById<RecyclerView>(R.id.rv_list).adapter as HomeTabItemAdapter<*>
        // Grid is the default with nothing stored.
        assertTrue(adapter.isGridModeEnabled)

        home.binding.dynamicHeader.listingType.binding.ibListingTypeList.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(PreferencesHelpers.getBooleanSetting(main, R.string.pref_key_best_list_is_grid, true))
        // The same adapter follows the switch, so the open tab needs no reload.
        assertFalse(adapter.isGridModeEnabled)

        // the next home screen starts as a list
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The new screen reads the stored choice.
        assertTrue(home(next).binding.dynamicHeader.listingType.binding.ibListingTypeList.isSelected)
    }

    @Test
    fun theFavouritesAndRecentsTabsListTheUsersStationsAndFollowChanges() {
        val session = DataTestSupport.openDatabase()
        check(API.updateRadios(session, 0, "countryradios", "1.0", "tr_TR"))
        val user = UserContentRepository()
        user.createRecent(Radio.get(session, 1003))
        // 1003 and then 1001 are recorded, so newest first gives Radyo Boğaziçi (1001) before
        // Türkü Radyo (1003).
        user.createRecent(Radio.get(session, 1001))
        user.setIsFavorite(Radio.get(session, 1002), true)
        DataTestSupport.serverDown()
        // List mode, so the favourites are rows that carry their stars.
        PreferencesHelpers.setBooleanSetting(MyApplication.getInstance(), R.string.pref_key_best_list_is_grid, false)
        val main = openMainFromLauncher()
        val home = home(main)

        // newest first
        assertEquals(listOf("Radyo Boğaziçi", "Türkü Radyo"), titles(page(home, 0)))
        val favourites = page(home, 1)
        assertEquals(listOf("Ankara Haber FM"), titles(favourites))

        // the star in the favourites list removes the station from them, and the list follows
        row(favourites, "Ankara Haber FM").findViewById<View>(R.id.ib_icon_fav).performClick()
        // Idles until the list empties; only then is the empty text shown.
        waitUntil { titles(favourites).isEmpty() }
        assertFalse(user.isFavorite(Radio.get(session, 1002)))
        val empty = favourites.requireView().findViewById<android.widget.TextView>(R.id.tv_empty)
        assertEquals(main.getString(R.string.TRANS_HOME_EMPTY_FAVORITES), empty.text.toString())
        assertEquals(View.VISIBLE, empty.visibility)

        // a station played since shows first in the recents
        user.createRecent(Radio.get(session, 1004))
        // The new recent must reach the top without reopening the screen.
        waitUntil { titles(page(home, 0)).firstOrNull() == "Kapalı Radyo" }
    }
}

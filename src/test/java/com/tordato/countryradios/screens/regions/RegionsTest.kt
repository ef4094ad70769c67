package com.tordato.countryradios.screens.regions

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavGraph
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.screens.ListScreens
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragmentArgs
import com.tordato.radios.tr.R
import com.tordato.stubs.start.AppHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ListScreens.RecordingController::class])
class RegionsTest {

    @get:Rule
    val content = ListScreens.ContentStub()

    @Test
    fun aRegionOpensItsStationsWhichPlayAndItsMenuOpensSearch() {
        val main = ListScreens.openMain()
        main.navController.navigate(R.id.regionsListFragment)
        val regions = ListScreens.shown(main).requireView().findViewById<RecyclerView>(R.id.regionsList)
        // Waits for both regions to load before reading their rows.
        ListScreens.waitUntil("regions") { regions.adapter!!.itemCount == 2 }
        // The rows' texts alternate region name and station count.
        assertEquals(listOf("İstanbul", "2 stations", "Ankara", "3 stations"), AppHost.visibleTexts(regions))

        // Row 1 is Ankara, the second region.
        ListScreens.tapRow(regions, 1)
        val detail = ListScreens.shown(main) as RegionDetailFragment
        val toolbar = detail.requireView().findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Ankara", toolbar.title)
        val list = detail.requireView().findViewById<RecyclerView>(R.id.rvRadiosList)
        val stations = { ListScreens.rows(list, detail.adapter::getItem, Radio::class.java) }
        ListScreens.waitUntil("Ankara's stations") { stations().size == 3 }
        // Stations are checked in the order the list shows them.
        assertEquals(listOf("Ankara Haber FM", "Türkü Radyo", "Kapalı Radyo"), stations().map { it.second.name })

        val sent = ListScreens.recordCommands(detail)
        val (position, station) = stations()[0]
        ListScreens.tapRow(list, position)
        assertEquals(listOf("COMMAND_PLAY_NEW_ITEM"), sent.map { it.first })
        assertEquals(station, MapActivityToService.toPlayable(sent[0].second, MyApplication.getInstance().daoSession))

        // the list and grid buttons switch the presentation, leaving only the other one to tap
        for (grid in listOf(false, true, false, true)) {
            toolbar.menu.performIdentifierAction(if (grid) R.id.action_listing_type_grid else R.id.action_listing_type_list, 0)
            AppHost.idle(Duration.ZERO)
            assertEquals(grid, detail.adapter.mGridModeEnabled)
            assertEquals(grid, toolbar.menu.findItem(R.id.action_listing_type_list).isEnabled)
        }

        // a plain page stands at the search screen's destination here
        val search = (main.navController.graph.findNode(R.id.cr_nav_search_graph) as NavGraph).findNode(R.id.searchFragment)
        (search as FragmentNavigator.Destination).setClassName(Fragment::class.java.name)
        // Checked only by destination id, so the plain page is enough.
        toolbar.menu.performIdentifierAction(R.id.action_search, 0)
        ListScreens.shown(main)
        assertEquals(R.id.searchFragment, main.navController.currentDestination!!.id)
    }

    @Test
    fun aRegionWithoutStationsShowsTheEmptyMessage() {
        val main = ListScreens.openMain()
        // Region 99 has no stations.
        main.navController.navigate(R.id.regionDetailFragment, RegionDetailFragmentArgs(99, "Nowhere").toBundle())
        val view = ListScreens.shown(main).requireView()
        // Waits for the spinner to go, after which either the list or the empty message shows.
        ListScreens.waitUntil("the load") { view.findViewById<View>(R.id.pbLoading).visibility != View.VISIBLE }
        val message = view.findViewById<TextView>(R.id.tvEmptyMessage)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(main.getString(R.string.TRANS_GENERAL_LIST_EMPTY), message.text)
        assertEquals(View.GONE, view.findViewById<View>(R.id.rvRadiosList).visibility)
    }
}

package com.tordato.countryradios.screens.stations

import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList
import com.tordato.countryradios.screens.ListScreens
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationsFragmentTest {

    @get:Rule
    val content = ListScreens.ContentStub()

    @Test
    fun pickingARegionListsItsStationsAndATapPlaysOne() {
        val main = ListScreens.openMain()
        main.navController.navigate(R.id.stationsFragment)
        val fragment = ListScreens.shown(main) as StationsFragment
        val spinner = fragment.requireView().findViewById<Spinner>(R.id.radio_list_spinner)
        // The regions load after the view is created, so the spinner is empty at first.
        ListScreens.waitUntil("regions") { spinner.count > 0 }
        assertEquals(listOf("İstanbul", "Ankara"), (0 until spinner.count).map { (spinner.getItemAtPosition(it) as RadioList).name })

        // Position 1 is "Ankara", by the order checked above.
        spinner.setSelection(1)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_list)
        val stations = { ListScreens.rows(list, fragment.mAdapter::getItem, Radio::class.java) }
        ListScreens.waitUntil("Ankara's stations") { stations().size == 3 }
        assertEquals(listOf("Ankara Haber FM", "Türkü Radyo", "Kapalı Radyo"), stations().map { it.second.name })

        val (position, station) = stations()[1]
        ListScreens.tapRow(list, position)
        // A tap only records a ClickedItem action with no second value; the view model acts on it
        // from there.
        assertEquals(MainActivityViewModel.UserAction.ClickedItem(station, null), main.viewModel.userActions.value)
    }
}

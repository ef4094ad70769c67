package com.tordato.countryradios.screens.podcasts

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.mytuner.dataprovider.DataTestSupport
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.tordato.countryradios.screens.ListScreens
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.radios.tr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ListScreens.RecordingController::class])
class PodcastsTest {

    @get:Rule
    val content = ListScreens.ContentStub()

    /**
     * A getter, so each use reads the application's current session.
     */
    private val daoSession get() = MyApplication.getInstance().daoSession

    private fun favoriteIcon(detail: PodcastDetailFragment): Int =
        shadowOf(detail.requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_favorite).icon).createdFromResId

    private fun openDetail(main: MainActivity, podcast: Podcast): PodcastDetailFragment {
        // Navigates straight to the detail, passing the podcast under "argPodcast", the argument
        // key the detail screen reads.
        main.navController.navigate(R.id.podcastDetailFragment, bundleOf("argPodcast" to podcast))
        val detail = ListScreens.shown(main) as PodcastDetailFragment
        // The load is done when the spinner is GONE, whether episodes or an error are then shown.
        ListScreens.waitUntil("the episodes") { detail.requireView().findViewById<View>(R.id.pbLoading).visibility == View.GONE }
        return detail
    }

    @Test
    fun aPodcastOfTheListShowsItsEpisodesWhichPlayAndBecomesAFavorite() {
        val main = ListScreens.openMain()
        main.binding.crBottombar.findViewById<View>(R.id.tab_podcasts).performClick()
        val podcasts = ListScreens.shown(main) as PodcastsListFragment
        val list = podcasts.requireView().findViewById<RecyclerView>(R.id.rv_list)
        val adapter = list.adapter as PodcastsAdapter
        // A lambda, so the rows are read again after each wait instead of once while the list is
        // still empty.
        val rows = { ListScreens.rows(list, adapter::getItem, Podcast::class.java) }
        ListScreens.waitUntil("the podcasts") { rows().isNotEmpty() }
        // Compared as a set, so the list's order is not checked.
        assertEquals(setOf("Haftanın Haberleri", "Türkü Sohbetleri"), rows().map { it.second.getTitle(main).toString() }.toSet())

        ListScreens.tapRow(list, rows().first { it.second.id == 502L }.first)
        val detail = ListScreens.shown(main) as PodcastDetailFragment
        val episodes = detail.requireView().findViewById<RecyclerView>(R.id.rvEpisodes)
        val episodeRows = { ListScreens.rows(episodes, (episodes.adapter as PodcastDetailAdapter)::getItem, PodcastEpisode::class.java) }
        ListScreens.waitUntil("the episodes") { episodeRows().isNotEmpty() }
        assertEquals("Halk müziği üzerine sohbetler.", detail.requireView().findViewById<TextView>(R.id.tvPodcastDescription).text.toString())
        assertEquals(listOf("Bozlak"), episodeRows().map { it.second.getTitle(main).toString() })

        val sent = ListScreens.recordCommands(detail)
        ListScreens.tapRow(episodes, episodeRows()[0].first)
        // A tap on an episode sends exactly one play command; its payload maps back to episode
        // 5021.
        assertEquals(listOf("COMMAND_PLAY_NEW_ITEM"), sent.map { it.first })
        assertEquals(5021L, (MapActivityToService.toPlayable(sent[0].second, daoSession) as PodcastEpisode).objectId)

        assertEquals(R.drawable.cr_grid_action_favorite, favoriteIcon(detail))
        // performIdentifierAction runs the favourite item as a menu tap would.
        detail.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_favorite, 0)
        assertTrue(UserSelectedEntity.isFavorite(daoSession, detail.podcast))
        assertEquals(R.drawable.cr_grid_action_favorite_filled, favoriteIcon(detail))
    }

    @Test
    fun episodesThatCannotBeLoadedShowTheNetworkError() {
        val main = ListScreens.openMain()
        val podcast = API.getPodcasts("TR")[0]
        // The server goes down only after the podcast list is fetched, so only the episode load
        // fails.
        DataTestSupport.serverDown()
        val detail = openDetail(main, podcast)
        val message = detail.requireView().findViewById<TextView>(R.id.tvMessage)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(main.getString(R.string.TRANS_NETWORK_ERROR), message.text.toString())
    }

    @Test
    fun aFavoritePodcastOpensFilledAndItsMenuRemovesIt() {
        val main = ListScreens.openMain()
        val podcast = API.getPodcasts("TR")[0]
        // The podcast is a favourite before its detail opens, so the filled icon must come from
        // the state read at start.
        UserSelectedEntity.toggleAsFavoriteAndSync(main, daoSession, AppSettingsManager.getInstance().appCodename, podcast)
        val detail = openDetail(main, podcast)
        assertEquals(R.drawable.cr_grid_action_favorite_filled, favoriteIcon(detail))

        detail.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_favorite, 0)
        assertFalse(UserSelectedEntity.isFavorite(daoSession, podcast))
        assertEquals(R.drawable.cr_grid_action_favorite, favoriteIcon(detail))
    }
}
